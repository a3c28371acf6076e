package com.alsalor.core;

import com.alsalor.core.ex.Ex;

import java.sql.Connection;
import java.sql.SQLException;

import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.resource.ClassLoaderResourceAccessor;
import liquibase.resource.ResourceAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitLiquidBase {

    protected static Logger logger = LoggerFactory.getLogger(InitLiquidBase.class.getName());
    private static final String STAGE = "development";

    public static void bootstrap(ClassLoader classLoader, String file) {
        // Skipped entirely in drop-and-create mode, so Liquibase never runs against a schema being
        // rebuilt there.
        if (!CoreGlobal.isDropAndCreateMode()) {
            ResourceAccessor resourceAccessor = new ClassLoaderResourceAccessor(classLoader);
            try (Connection con = DBManagment.getConnection()) {
                if (con == null) {
                    throw new Ex("No se recibió la conexión");
                }
                // instance the jdbConn
                JdbcConnection jdbConn = new JdbcConnection(con);
                // instance the refrence to the database with the jdbcConn instancied
                Database db = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(jdbConn);
                Liquibase liquibase = new Liquibase(file, resourceAccessor, db);
                // Runs pending changesets filtered by the "development" context; changesets with
                // another context are skipped.
                liquibase.update(STAGE);
                // When update throws, the try still closes the connection.
                jdbConn.close();
            } catch (Ex | LiquibaseException | SQLException e) {
                // Failures are logged and rethrown, so startup does not continue on a schema
                // that failed to migrate.
                logger.error(e.getMessage(), e);
                Ex.sneakyThrow(e);
            }
        }
    }
}
