/*
 * Runs inside the deployed server under Arquillian. It checks that InitLiquidBase.bootstrap
 * applies a changelog to the database reached through DBManagment, and that a missing changelog
 * reaches the caller as an exception.
 */
package com.alsalor.core.serv;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alsalor.core.DBManagment;
import com.alsalor.core.InitLiquidBase;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * InitLiquidBase.bootstrap corre dentro del servidor con el data source del
 * contenedor.
 */
@RunWith(Arquillian.class)
public class InitLiquidBaseIT {

    @Deployment
    public static WebArchive deployment() {
        // The deployment adds this class and the bootstrap changelog resource to the built war, so
        // bootstrap can load the changelog through the class loader.
        return ShrinkWrap.createFromZipFile(WebArchive.class, new File("target/serv.war"))
                .addClass(InitLiquidBaseIT.class)
                .addAsResource("liquibase/bootstrap-changelog.xml");
    }

    @Test
    public void bootstrap_runsChangelogOnContainerDataSource() throws Exception {
        try (Connection con = DBManagment.getConnection(); Statement st = con.createStatement()) {
            // Dropping the table and its databasechangelog rows first makes Liquibase run the
            // changes again on every run instead of skipping them as already applied.
            st.execute("DROP TABLE IF EXISTS liquibase_bootstrap");
            st.execute("DELETE FROM databasechangelog WHERE filename = 'liquibase/bootstrap-changelog.xml'");
        } catch (SQLException ex) {
            // primera ejecución: todavía no existe databasechangelog
        }
        InitLiquidBase.bootstrap(getClass().getClassLoader(), "liquibase/bootstrap-changelog.xml");
        try (Connection con = DBManagment.getConnection()) {
            // The table dropped above exists again only if bootstrap ran the changelog.
            assertTrue(con.getMetaData().getTables(null, null, "liquibase_bootstrap", null).next());
        }
    }

    @Test
    public void bootstrap_failsWhenChangelogIsMissing() {
        try {
            // Any exception passes the test, and reaching fail means the error was swallowed.
            InitLiquidBase.bootstrap(getClass().getClassLoader(), "liquibase/no-existe.xml");
            fail("bootstrap terminó sin error con un changelog inexistente");
        } catch (Exception ex) {
            // la migración fallida llega al que inicia
        }
    }
}
