/*
 * Integration test for InitLiquiBase.update against PostgreSQL. The first call, made before any
 * database.json is saved, must fail with a fixed message. The test then saves connection settings
 * from DB_* variables or local defaults and resets the test table and changelog rows. A second
 * call must then succeed and create liquibase_prueba, and the run's app folder is removed
 * afterwards.
 */
package com.alsalor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsalor.core.config.DataBaseConfig;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.liquibase.Liquibase;

import io.vertx.core.Future;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * InitLiquiBase.update corre un changelog en PostgreSQL (./run.sh db) con el
 * ms Liquibase y el archivo database.json.
 */
public class InitLiquiBaseTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // A nanoTime suffix makes the app name unique for each run, so this run starts without a
        // saved database.json.
        CoreGlobal.vars.APP_NAME = "liquibase-test-" + System.nanoTime();
        ServerConfigCont.cacheClean();
        VertxUtil.initVertx();
        // Registers the Liquibase instance in VertxUtil's ms map, so getMs(Liquibase.class)
        // returns it during the tests.
        VertxUtil.addMs(Liquibase.class, new Liquibase("test", VertxUtil.vertx));
    }

    @AfterClass
    public static void tearDown() throws Exception {
        org.apache.commons.io.FileUtils.deleteDirectory(new File(ServerConfigCont.appFolder()));
        ServerConfigCont.cacheClean();
    }

    /**
     * Waits at most 60 seconds and then returns the same future, whether it succeeded or failed.
     */
    private static Future<String> update() throws Exception {
        Future<String> res = InitLiquiBase.update(InitLiquiBaseTest.class.getClassLoader(), "liquibase/test-changelog.yaml");
        // handle maps a failure to a normal result, so a failed future does not throw here and the
        // caller can read cause(). Only a timeout throws, as a TimeoutException.
        res.toCompletionStage().toCompletableFuture().handle((r, e) -> r).get(60, TimeUnit.SECONDS);
        return res;
    }

    @Test
    public void update_runsChangelogWithDatabaseConfig() throws Exception {
        // Runs before database.json is saved, so update must fail with exactly this message.
        Future<String> sinConfig = update();
        assertEquals("No se puede ejecutar el liquibase por falta del archivo database.json", sinConfig.cause().getMessage());

        DataBaseConfig db = new DataBaseConfig();
        db.setHost(env("DB_HOST", "localhost"));
        db.setPort(Integer.valueOf(env("DB_PORT", "5432")));
        db.setName(env("DB_NAME", "alsalor"));
        db.setUser(env("DB_USER", "alsalor"));
        db.setPass(env("DB_PASS", "alsalor"));
        ServerConfigCont.save("database", db.toJson());
        // Dropping the table and deleting this changelog's rows makes Liquibase apply the
        // changeset again. An SQLException on a first run, before databasechangelog exists, is
        // ignored.
        try (Connection con = DBManagment.genConnectionDefault(); Statement st = con.createStatement()) {
            st.execute("DROP TABLE IF EXISTS liquibase_prueba");
            st.execute("DELETE FROM databasechangelog WHERE filename = 'liquibase/test-changelog.yaml'");
        } catch (SQLException ex) {
            // primera ejecución: todavía no existe databasechangelog
        }

        Future<String> res = update();
        // The failure cause is passed as the assertion message, so a failed run shows why it
        // failed.
        assertTrue(String.valueOf(res.cause()), res.succeeded());
        try (Connection con = DBManagment.genConnectionDefault()) {
            // PostgreSQL stores unquoted names in lower case, so the lower-case pattern matches,
            // and next() is true only when the table exists.
            assertTrue(con.getMetaData().getTables(null, null, "liquibase_prueba", null).next());
        }
    }

    /**
     * Returns the environment value, or def when the variable is unset. An empty but set variable
     * is returned as it is.
     */
    private static String env(String name, String def) {
        String value = System.getenv(name);
        return value == null ? def : value;
    }
}
