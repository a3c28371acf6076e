package com.alsalor.core.idmanager;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Clase de la entidad que recibió cada id de la secuencia por defecto.
 */
@Entity
public class ClassId {

	@Id
	private Long id;

	private String clase;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getClase() {
		return clase;
	}

	public void setClase(String clase) {
		this.clase = clase;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

}
