/*
 * Opens JDBC connections to a PostgreSQL database in two ways. genConnectionDefault reads the
 * database settings stored under CoreGlobal.DATA_BASE and passes them to genConnection, which
 * builds the URL and connects directly. getConnection instead takes a DataSource name from the
 * system settings, looks it up through JNDI and borrows a connection from it.
 */
package com.alsalor.core;

import com.alsalor.core.config.DataBaseConfig;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.ex.Ex;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class DBManagment {

    private final static Logger logger = Logger.getLogger(DBManagment.class.getName());

    private static Connection conn = null;

    public static Connection genConnectionDefault() throws SQLException, IOException, Ex {

        // Failures while reading the stored settings surface to the caller as IOException or Ex.
        DataBaseConfig dataBaseConfig = ServerConfigCont.read(CoreGlobal.DATA_BASE, DataBaseConfig.class);
        return genConnection(dataBaseConfig);
    }

    public static Connection genConnection(DataBaseConfig dataBaseConfig) throws SQLException {

        return DriverManager.getConnection(
                new StringBuilder("jdbc:postgresql://")
                        .append(dataBaseConfig.getHost())
                        .append(":")
                        .append(dataBaseConfig.getPort())
                        .append("/")
                        .append(dataBaseConfig.getName())
                        .toString(),
                dataBaseConfig.getUser(),
                dataBaseConfig.getPass()
        );

    }

    public static Connection getGlobalConnection() {
        return conn;
    }

    public static Connection getConnection() {
        try {
            // SistemConfig.DEFAULT is passed along for the case where no system settings are
            // stored.
            SistemConfig sc = ServerConfigCont.readOrSave(CoreGlobal.SISTEM, SistemConfig.class, SistemConfig.DEFAULT);
            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup(sc.getConnectionName());
            return ds.getConnection();
        } catch (NamingException | SQLException | Ex ex) {
            logger.log(Level.SEVERE, new StringBuilder("Error inicializando DBManagment").append(ex.getMessage()).toString(), ex);
        }
        // Naming, SQL and config errors are only logged, so callers must handle a null connection.
        return null;
    }
}
