/*
 * Entity callbacks that fill an id before persisting and add or remove the ClassId record
 * afterwards, delegating to IdGenerator and ClassIdCont.
 */
package com.alsalor.core.idmanager;

import com.alsalor.core.CoreGlobal;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PrePersist;

public class IdListener {

	private static final Logger logger = Logger.getLogger(IdListener.class.getName());

	/**
	 * Looked up once per listener instance through CoreGlobal.
	 */
	private ClassIdCont classIdCont = CoreGlobal.injectEJB(ClassIdCont.class);

	@PrePersist
	void onPrePersist(Object o) {
		// The returned id is ignored because genId already wrote it into the entity field.
		IdGenerator.genId(o);
	}

	@PostPersist
	public void onPostPersist(Object obj) {
		// store is asynchronous, so this returns before the ClassId row is written.
		classIdCont.store(obj);
	}

	@PostRemove
	public void onPostRemove(Object obj) {
		try {
			classIdCont.remove(obj);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, String.format("Error IdListener.onPostRemove de %s", obj.toString()), ex);
		}
	}
}
