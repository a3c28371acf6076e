/*
 * EJB that keeps a ClassId row pairing each generated id with its entity's class name, so an
 * entity can later be loaded by id alone. IdListener calls store after persist and remove after
 * delete. Both run asynchronously in their own transactions and act only for entities on the
 * default generator, whose ids come from one shared sequence and so are unique across classes. get
 * resolves the stored class name and loads the entity with em.find.
 */
package com.alsalor.core.idmanager;

import com.alsalor.core.GenericCont;
import com.alsalor.core.PersistableEntity;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Asynchronous;
import javax.ejb.EJBException;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@LocalBean
public class ClassIdCont extends GenericCont<ClassId> {

	/**
	 * The logger is named after IdGenerator, so its messages are logged under that category.
	 */
	private static final Logger logger = Logger.getLogger(IdGenerator.class.getName());

	/**
	 * The caller does not wait, and a failure here runs in a separate transaction from the
	 * entity's own persist.
	 */
	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void store(Object obj) {
		if (IdGenerator.isDefaultGenerator(obj)) {
			ClassId classId = new ClassId();
			classId.setId(IdGenerator.getIdObject(obj));
			classId.setClase(obj.getClass().getName());
			classId.setCreatedAt(new Date());
			try {
				em.persist(classId);
			} catch (EJBException e) {
				logger.log(Level.SEVERE, String.format("ClassId, class:%s id:%s", classId.getClase(), classId.getId()), e);
			}
		}
	}

	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void remove(Object obj) throws Exception {
		if (IdGenerator.isDefaultGenerator(obj)) {
			Long id = IdGenerator.getIdObject(obj);
			if (id != null) {
				ClassId classId = this.find(id);
				if (classId != null) {
					em.remove(classId);
				}
			}
		}
	}

	/**
	 * Obtiene una entidad por el id
	 *
	 * @param <T>
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public <T extends PersistableEntity> T get(Long id) throws Exception {
		ClassId classId = this.find(id);
		if (classId != null) {
			// Throws ClassNotFoundException if the stored class name cannot be loaded; the same id
			// is used for both lookups because the shared sequence gives each entity a distinct
			// id.
			Class<?> clase = Class.forName(classId.getClase());
			Object find = em.find(clase, id);
			// Unchecked cast: a caller expecting a different T gets a ClassCastException where the
			// result is assigned.
			return (T) find;
		}
		return null;
	}

	/**
	 * Obtiene una entidad por el id, fallando si no existe
	 *
	 * @param <T>
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public <T extends PersistableEntity> T getEx(Long id) throws Exception {
		PersistableEntity get = this.get(id);
		// A null result from get is passed to emptyExc with a not-found message before the cast.
		this.emptyExc(get, "No se encontró el elemento solicitado");
		return (T) get;
	}

}
