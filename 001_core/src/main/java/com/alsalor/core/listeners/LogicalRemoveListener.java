package com.alsalor.core.listeners;

import com.alsalor.core.entities.PersistableEntity;

/**
 * Interface para el borrado logico de las entidades {@link PersistableEntity},
 * cuando las mismas presenten la anotacion {@link LogicalRemove}
 * 
 *
 */
public interface LogicalRemoveListener {

	/**
	 * Listener para la deshabilitacion logica
	 * 
	 * @param entity
	 *            Entidad
	 * @throws Exception
	 *             Cualquier exception durante el proceso
	 */
	public void disableBefore(PersistableEntity entity) throws Exception;

	/**
	 * Listener para la habilitacion logica
	 * 
	 * @param entity
	 *            Entidad
	 * @throws Exception
	 *             Cualquier exception durante el proceso
	 */
	public void enableBefore(PersistableEntity entity) throws Exception;

}
