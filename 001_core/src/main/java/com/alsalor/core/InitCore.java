/*
 * Starts the core module in two stages. initfirst runs at servlet context start-up: it sets
 * globals, starts Vert.x, loads the system configuration and initialises id generation. init then
 * registers the method-name listener and the Liquibase service on the given Vert.x instance,
 * reporting the outcome through a Future. A static flag makes later calls to init complete at
 * once.
 */
package com.alsalor.core;

import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.idmanager.IdGenerator;
import com.alsalor.core.methodname.MethodNameCont;
import com.alsalor.core.methodname.RCMethodNameStackListener;
import com.alsalor.liquibase.Liquibase;
import com.alsalor.methodname.MethodNameFire;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import javax.servlet.ServletContextEvent;

public class InitCore {

    private static Logger logger = LoggerFactory.getLogger(InitCore.class.getName());

    private static boolean initialized = false;

    public static void initfirst(ServletContextEvent sce) throws Exception {
        CoreGlobal.init(sce.getServletContext());
        VertxUtil.initVertx();

        // The system configuration is loaded with SistemConfig.DEFAULT passed as the fallback.
        ServerConfigCont.readOrSave(CoreGlobal.SISTEM, SistemConfig.class, SistemConfig.DEFAULT);

        //InicializarClases
        IdGenerator.init();
    }

    public static Future<Void> init(Vertx vertx) {
        Promise promise = Promise.promise();

        if (!initialized) {
            try {
                MethodNameCont.init();
                // One listener instance is registered both before and after method-name events, so
                // it sees each event at both points.
                RCMethodNameStackListener rcMethodNameStackListener = new RCMethodNameStackListener();
                MethodNameFire.addMethodNameListenersBefore(rcMethodNameStackListener);
                MethodNameFire.addMethodNameListenersAfter(rcMethodNameStackListener);

                JsonObject ms = ServerConfigCont.readAsJson("ms", new JsonObject());
                // The Liquibase service reads its secret from ms.liquibase.secret; missing ms or
                // liquibase sections become empty objects, so the built-in default applies.
                VertxUtil.addMs(Liquibase.class, new Liquibase(ms.getJsonObject("liquibase", new JsonObject()).getString("secret", "test"), vertx));

                promise.complete();
            } catch (Exception ex) {
                logger.error("Error al inicialzar core", ex);
                promise.fail(ex);
            }
            // The flag is set whether or not the block succeeded, so a later call completes at
            // once even after a failure.
            initialized = true;
        } else {
            promise.complete();
        }

        return promise.future();
    }

}
