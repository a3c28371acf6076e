/*
 * Runs a Liquibase update for one changelog file inside Vert.x and returns a Future for its
 * outcome. It reads the database configuration, picks the database type, and passes the call to
 * the Liquibase service registered by InitCore.init. That service must be registered first.
 */
package com.alsalor.core;

import com.alsalor.core.config.DataBaseConfig;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.liquibase.Liquibase;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

public class InitLiquiBase {

    protected static Logger logger = LoggerFactory.getLogger(InitLiquiBase.class.getName());

    public static Future<String> update(ClassLoader classLoader, String file) {
        Promise<String> res = Promise.promise();
        VertxUtil.run(new VertxUtil.VertxRun() {
            @Override
            public void run(Vertx vertx) {
                try {
                    // Without a stored database configuration the update cannot run, so the future
                    // fails with that message.
                    DataBaseConfig db = ServerConfigCont.read(CoreGlobal.DATA_BASE, DataBaseConfig.class);
                    if (db == null) {
                        VertxUtil.log("No se puede ejecutar el liquibase por falta del archivo database.json");
                        res.fail("No se puede ejecutar el liquibase por falta del archivo database.json");
                    } else {
                        Liquibase ms = VertxUtil.getMs(Liquibase.class);
                        // A configuration without a database type is treated as postgres.
                        if (db.getSgdb() == null) {
                            ms.setSgdb("postgres");
                        } else {
                            ms.setSgdb(db.getSgdb());
                        }
                        // The Liquibase future's result or failure is passed straight into the
                        // returned promise.
                        ms.update(classLoader, file, db.toJson()).onComplete((r) -> {
                            res.handle(r);
                        });
                    }
                } catch (Exception e) {
                    // Exceptions thrown while preparing the call are logged with the file name and
                    // fail the returned future instead of escaping the Vert.x callback.
                    VertxUtil.log("liquibase error file: " + file, e);
                    res.fail(e);
                }
            }
        });
        return res.future();
    }
}
