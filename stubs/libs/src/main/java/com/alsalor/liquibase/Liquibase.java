/*
 * STAND-IN for the maker's library "liquibase ms" (com.alsalor.liquibase), written from its
 * callers in 001_core (InitCore, InitLiquiBase).
 *
 * A micro service on the Vert.x instance that runs a Liquibase changelog with the real
 * org.liquibase:liquibase-core over JDBC. The database comes as DataBaseConfig.toJson():
 * host, port, name, user, pass; the SGBD is the one given to setSgdb (else the "sgdb" key, else
 * PostgreSQL: jdbc:postgresql://host:port/name). The work runs on a Vert.x
 * worker thread; the future completes with a short summary or fails with the error.
 * Every changeset is considered (no context or label filter).
 */
package com.alsalor.liquibase;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Scope;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

public class Liquibase {

    /** Secret of the ms from the "ms" server config; kept, the stand-in serves no address. */
    private final String secret;
    private final Vertx vertx;
    private String sgdb = "postgres";

    public Liquibase(String secret, Vertx vertx) {
        this.secret = secret;
        this.vertx = vertx;
    }

    public void setSgdb(String sgdb) {
        this.sgdb = sgdb;
    }

    public Future<String> update(ClassLoader classLoader, String changelogFile, JsonObject db) {
        if (changelogFile == null || db == null) {
            return Future.failedFuture("liquibase: falta el changelog o la configuración de la base de datos");
        }
        return vertx.executeBlocking(() -> run(classLoader, changelogFile, db), false);
    }

    private String run(ClassLoader classLoader, String changelogFile, JsonObject db) throws Exception {
        String kind = sgdb != null ? sgdb : str(db, "sgdb", null);
        String url = url(kind, db);
        ClassLoader own = Liquibase.class.getClassLoader();
        if (kind == null || kind.startsWith("postgres")) {
            Class.forName("org.postgresql.Driver", true, own);
        }
        Map<String, Object> scope = new HashMap<>();
        scope.put(Scope.Attr.classLoader.name(), own);
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(own);
        try (Connection con = DriverManager.getConnection(url, str(db, "user", null), str(db, "pass", null))) {
            return Scope.child(scope, () -> {
                Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(con));
                ClassLoader changelogLoader = classLoader == null ? own : classLoader;
                try (liquibase.Liquibase lb = new liquibase.Liquibase(changelogFile,
                        new ClassLoaderResourceAccessor(changelogLoader), database)) {
                    int pending = lb.listUnrunChangeSets(new Contexts(), new LabelExpression()).size();
                    lb.update(new Contexts(), new LabelExpression());
                    return "liquibase " + changelogFile + ": " + pending + " changesets aplicados en " + url;
                }
            });
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    private static String url(String kind, JsonObject db) {
        String scheme = kind == null || kind.startsWith("postgres") ? "postgresql" : kind;
        return "jdbc:" + scheme + "://" + str(db, "host", "localhost") + ":" + str(db, "port", "5432")
                + "/" + str(db, "name", "");
    }

    private static String str(JsonObject db, String key, String def) {
        Object v = db.getValue(key);
        return v == null ? def : v.toString();
    }

}
