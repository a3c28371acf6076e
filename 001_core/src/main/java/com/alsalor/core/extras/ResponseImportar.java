/*
 * Collects the outcome of an import run. It holds a count of imported records and a list of
 * ErrorImportar entries, each pairing a failed object with its exception message. It also carries
 * a time value.
 */
package com.alsalor.core.extras;

import com.alsalor.core.ex.ErrorImportar;

import java.util.LinkedList;
import java.util.List;

public class ResponseImportar {

	private Integer registrosImportados = 0;
	private List errores = new LinkedList<>();
        private int time;

	public ResponseImportar() {
	}
        
        public int incrementImported(){
            // Returns the count after incrementing, so the first call on a fresh instance gives 1.
            registrosImportados++;
            return  registrosImportados;
        }
        
        public void addError(Throwable ex, Object obj){
            // Only the exception's message is kept, not the exception itself, and a throwable
            // without a message contributes null.
            errores.add(new ErrorImportar(obj, ex.getMessage()));
        }

    public int getTime() {
        return time;
    }

   

    public void setTime(int time) {
        this.time = time;
    }
    
	

	public ResponseImportar(Integer registrosImportados, List errores) {
		this.registrosImportados = registrosImportados;
		// Replaces the default empty list with the caller's list, so later addError calls add into
		// that same list.
		this.errores = errores;
	}

	public Integer getRegistrosImportados() {
		return registrosImportados;
	}

	public void setRegistrosImportados(Integer registrosImportados) {
		this.registrosImportados = registrosImportados;
	}

	public List getErrores() {
		return errores;
	}

	public void setErrores(List errores) {
		this.errores = errores;
	}
}
