/*
 * Assigns Long ids to entities from a database sequence instead of the JPA provider. init must run
 * once first. It loads the sequence settings, picks SQL templates by database product and creates
 * the default sequence. It then scans the JPA metamodel and records, for each entity with a Long
 * id, its id field and which sequence to use. genId later fills that field from the recorded
 * sequence, while isDefaultGenerator and getIdObject let ClassIdCont choose which entities to
 * track. The static map, templates and connection are shared by all callers.
 */
package com.alsalor.core.idmanager;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.DBManagment;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.ex.Ex;

import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.metamodel.EntityType;
import javax.persistence.metamodel.SingularAttribute;

public class IdGenerator {

	private static final Logger logger = Logger.getLogger(IdGenerator.class.getName());

	private static String DATABASE_TYPE;

	/**
	 * String.format templates chosen by init from the database product name.
	 */
	private static String QUERY_NEXT;

	private static String QUERY_CREATE;

	/**
	 * Keyed by the exact entity class and filled only by init; lookups use obj.getClass(), so any
	 * other class is treated as unknown.
	 */
	public static Map<Class, EntityMetaModel> entitiesMetaModel = new HashMap<>();

	public static String DEFAULT_GENERATORNAME;

	/**
	 * Long-lived connection used by next, which reopens it when it is closed.
	 */
	private static Connection conn = null;

	public static void init() throws ClassNotFoundException, SQLException, IOException, Ex {
		IdGeneratorConfig config = ServerConfigCont.readOrSave(CoreGlobal.ID_GENERATOR, IdGeneratorConfig.class, IdGeneratorConfig.DEFAULT);
		DEFAULT_GENERATORNAME = config.getName();
		conn = DBManagment.getConnection();
		if (conn == null) {
			throw new Ex("No se recibió la conexión");
		}
		DATABASE_TYPE = conn.getMetaData().getDatabaseProductName();
		// Only PostgreSQL and Apache Derby are matched by name; every other product uses the
		// PostgreSQL syntax.
		switch (DATABASE_TYPE) {
		case "PostgreSQL":

			QUERY_NEXT = "SELECT nextval('%s')";
			QUERY_CREATE = "CREATE SEQUENCE %s MINVALUE %s START WITH %s INCREMENT BY %s";

			break;
		case "Apache Derby":

			QUERY_NEXT = "VALUES (NEXT VALUE FOR %s)";
			// %S upper-cases the name, so "sequence_generic" becomes SEQUENCE_GENERIC; AS BIGINT
			// makes next read a value that fits the Long cast.
			QUERY_CREATE = "CREATE SEQUENCE %S AS BIGINT MINVALUE %s START WITH %s INCREMENT BY %s";

			break;

		default:
			QUERY_NEXT = "SELECT nextval('%s')";
			QUERY_CREATE = "CREATE SEQUENCE %s MINVALUE %s START WITH %s INCREMENT BY %s";
			break;
		}
		// Only the configured default sequence is created here; sequences named through
		// IdGeneratorName are not.
		generateSequence(config);
		try {

			EntityManager em = CoreGlobal.injectEJB(ClassIdCont.class).getEm();
			Set<EntityType<?>> entityTypes = em.getMetamodel().getEntities();
			for (EntityType<?> et : entityTypes) {
				// Entities whose id is not Long get no entry, and therefore neither generated ids
				// nor ClassId tracking.
				if (et.getIdType().getJavaType().equals(Long.class)) {
					SingularAttribute<?, Long> id = et.getId(Long.class);
					// getField searches superclasses too, because the id field may be declared in
					// a parent class.
					Field field = getField(et.getJavaType(), id.getName());
					field.setAccessible(true);
					IdGeneratorName genName = getIdGeneratorNameAnnotation(et.getJavaType());
					// Without the annotation anywhere in the class chain, the id is left to native
					// generation. "DEFAULT" maps to the configured name and any other value names
					// its own sequence. For example, @IdGeneratorName("DEFAULT") with config name
					// "sequence_generic" uses sequence_generic.
					boolean generateNative = genName == null;
					String generatorName = null;
					if (!generateNative) {
						generatorName = DEFAULT_GENERATORNAME;
						if (!genName.value().equals("DEFAULT")) {
							generatorName = genName.value();
						}
					}
					EntityMetaModel entityMetaModel = new EntityMetaModel(generatorName, field, generateNative);
					entitiesMetaModel.put(et.getJavaType(), entityMetaModel);

				} else {
					logger.log(Level.INFO, String.format("No se pudo leer el id generator para la entidad %s porque el id no es del tipo Long", et.getJavaType()), entityTypes);
				}
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error al leer entidades para IdGenerator", e);
		}

	}

	/**
	 * Uses its own connection, closed at the end. A failure whose message contains the sequence
	 * name in either case is taken as "already exists" and ignored; other failures are logged.
	 */
	public static void generateSequence(IdGeneratorConfig idg) throws SQLException {
		Connection conn = DBManagment.getConnection();
		Statement st = conn.createStatement();
		try {
			// Arguments fill name, MINVALUE, START WITH and INCREMENT BY in that order. With
			// DEFAULT this gives "CREATE SEQUENCE sequence_generic MINVALUE 1000 START WITH 1000
			// INCREMENT BY 1".
			String query = String.format(IdGenerator.QUERY_CREATE, idg.getName(), idg.getMinValue(), idg.getSequenceStart(), idg.getSequenceSteep());
			st.executeUpdate(query);
		} catch (Exception e) {
			if (!e.getMessage().contains(idg.getName()) && !e.getMessage().contains(idg.getName().toUpperCase())) {
				logger.log(Level.SEVERE, String.format("Error al intentar generar la secuencia '%s' ", idg.getName()), e);
			}
		}
		st.close();
		conn.close();
	}

	/**
	 * Synchronized on the class together with next. Returns null for native generation or an
	 * unknown class, and keeps an existing id unless it is null or -1. For example, a
	 * default-generator entity with id -1 gets the next sequence value written into its field and
	 * returned.
	 */
	public synchronized static Long genId(Object obj) {
		EntityMetaModel entityMetaModel = entitiesMetaModel.get(obj.getClass());
		if (entityMetaModel == null) {
			logger.log(Level.SEVERE, String.format("No se pudo obtener el meta modelo de la clase: %s", obj.getClass().toString()));
			return null;
		}
		if (entityMetaModel.generatedNative) {
			return null;
		} else {
			Long idObject = getIdObject(obj);
			if (idObject == null || idObject.equals(-1l)) {
				String nameSecuence = entityMetaModel.generatorName;
				// If next fails it throws, so no id is written to the field.
				Long id = next(nameSecuence);
				try {
					entityMetaModel.idField.set(obj, id);
				} catch (IllegalArgumentException ex) {
					logger.log(Level.SEVERE, String.format("Error al intentar generar id para la secuencia '%s' ", nameSecuence), ex);
				} catch (IllegalAccessException ex) {
					logger.log(Level.SEVERE, String.format("Error al intentar generar id para la secuencia '%s' ", nameSecuence), ex);
				}
				return id;
			} else {
				return idObject;
			}

		}
	}

	/**
	 * Reads one value from the named sequence over the shared connection. The name is formatted
	 * straight into the SQL text, and SQL errors are rethrown as Ex. Closing the statement also
	 * closes its ResultSet.
	 */
	public synchronized static Long next(String nameSecuence) {
		Long res = null;
		try {
			if (conn.isClosed()) {
				conn = DBManagment.getConnection();
			}
			try (Statement st = conn.createStatement()) {
				ResultSet executeQuery = st.executeQuery(String.format(QUERY_NEXT, nameSecuence));
				executeQuery.next();
				res = (Long) executeQuery.getObject(1);
			}
		} catch (SQLException ex) {
			Ex.sneakyThrow(new Ex(String.format("Error al intentar generar id para la secuencia '%s' ", nameSecuence), ex, true));
		}
		return res;
	}

	/**
	 * True only when the entity's generator name equals the configured default; native and
	 * custom-named generators give false.
	 */
	public static boolean isDefaultGenerator(Object obj) {
		EntityMetaModel entityMetaModel = entitiesMetaModel.get(obj.getClass());
		if (entityMetaModel != null && entityMetaModel.generatorName != null && entityMetaModel.generatorName.equals(IdGenerator.DEFAULT_GENERATORNAME)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the id through the recorded Field; returns null for an unknown class or a reflection
	 * error.
	 */
	public static Long getIdObject(Object obj) {
		EntityMetaModel entityMetaModel = entitiesMetaModel.get(obj.getClass());
		if (entityMetaModel != null && entityMetaModel.idField != null) {
			try {
				return (Long) entityMetaModel.idField.get(obj);
			} catch (IllegalArgumentException ex) {
				logger.log(Level.SEVERE, String.format("Error de seguridad intentando obtener ID del objeto %s", obj.toString()), ex);
				return null;
			} catch (IllegalAccessException ex) {
				logger.log(Level.SEVERE, String.format("Error de seguridad intentando obtener ID del objeto %s", obj.toString()), ex);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Per-entity record built by init; generatorName is null exactly when generatedNative is true.
	 */
	public static class EntityMetaModel {

		public String generatorName;

		public Field idField;

		public boolean generatedNative;

		public EntityMetaModel() {
		}

		public EntityMetaModel(String generatorName, Field idField, boolean generatedNative) {
			this.generatorName = generatorName;
			this.idField = idField;
			this.generatedNative = generatedNative;
		}

	}

	private static IdGeneratorName getIdGeneratorNameAnnotation(Class clazz) {
		if (clazz.isAnnotationPresent(IdGeneratorName.class)) {
			return (IdGeneratorName) clazz.getAnnotation(IdGeneratorName.class);
		} else {
			if (clazz.getSuperclass() != null) {
				return getIdGeneratorNameAnnotation(clazz.getSuperclass());
			} else {
				return null;
			}
		}
	}

	private static Field getField(Class clazz, String name) {
		try {
			return clazz.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			if (clazz.getSuperclass() != null) {
				return getField(clazz.getSuperclass(), name);
			} else {
				return null;
			}
		} catch (SecurityException ex) {
			logger.log(Level.SEVERE, String.format("Error de seguridad intentando obtener campo %s de clase %s", name, clazz.getName()), ex);
			return null;
		}
	}

}
