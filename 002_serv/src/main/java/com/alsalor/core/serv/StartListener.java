/*
 * On deployment it fills CoreGlobal.entities from the JPA metamodel, then runs InitCore.initfirst
 * and after it InitCore.init with the shared Vert.x instance. A failure in initfirst stops
 * start-up. Shutdown does nothing.
 */
package com.alsalor.core.serv;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.InitCore;
import com.alsalor.core.VertxUtil;

import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceUnit;
import javax.persistence.metamodel.EntityType;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

/**
 * Inicia el core al desplegar la aplicación.
 */
@WebListener
public class StartListener implements ServletContextListener {

    /**
     * The container injects this before contextInitialized runs, so the metamodel loop can read
     * it.
     */
    @PersistenceUnit(unitName = CoreGlobal.PERSISTENCE_UNIT_NAME)
    EntityManagerFactory emf;

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        // nombre de tabla (entidad en minúsculas) a clase, para los mensajes de ExceptionManager
        for (EntityType<?> et : emf.getMetamodel().getEntities()) {
            CoreGlobal.entities.put(et.getName().toLowerCase(), et.getJavaType());
        }
        try {
            InitCore.initfirst(sce);
        } catch (Exception ex) {
            // Wrapping the error in an unchecked exception lets it leave contextInitialized, whose
            // signature declares none, and InitCore.init is then never reached.
            throw new IllegalStateException("Error al inicializar core", ex);
        }
        InitCore.init(VertxUtil.vertx);
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }

}
