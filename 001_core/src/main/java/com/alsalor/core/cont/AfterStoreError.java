package com.alsalor.core.cont;

import com.alsalor.core.entities.ErrorJavaLog;

/**
 * Señal a instalar en el container para el momento de guardar los log de errores.
 *
 * 
 */

public interface AfterStoreError {

    /**
     * Permite capturar los log de errores almacenados en Bbdd
     *
     * @param errorJavaLog log de error guardado en la base de datos
     * @param message message con el cual se guardo el error
     */
    public void after(final ErrorJavaLog errorJavaLog, final String message);

}
