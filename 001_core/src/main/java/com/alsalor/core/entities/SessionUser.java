package com.alsalor.core.entities;

public interface SessionUser {

	/**
	 * Recupera el nombre del usuario
	 * 
	 * @return Nombre
	 */
	public String getName();

	/**
	 * Recupera el ID de la entidad
	 * 
	 * @return ID
	 */
	public Long getId();

}
