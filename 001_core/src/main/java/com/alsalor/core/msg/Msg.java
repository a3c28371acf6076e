/*
 * Builds Spanish user messages about an object being created, modified or deleted. The grammar for
 * each Java class is fetched once over the Vert.x event bus and kept in a static cache keyed by
 * the fully qualified class name. getClassInfo waits for the bus reply before returning, so action
 * runs synchronously from the caller's point of view.
 */
package com.alsalor.core.msg;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.MyName;
import com.alsalor.core.VertxUtil;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Msg {

    /**
     * A ConcurrentHashMap shared by every caller and never emptied, so each class is asked for at
     * most once after a successful lookup.
     */
    private static Map<String, ClassInfo> infos = new ConcurrentHashMap<>();

    public static ClassInfo getClassInfo(Object obj) {
        String clazz = obj.getClass().getName();
        ClassInfo classInfo;

        
        // On a cache hit, neither the config read nor the bus request happens. A failed lookup is
        // never stored, so the next call asks again.
        if (infos.containsKey(clazz)){
            return infos.get(clazz);
        }
        
        SistemConfig sistemConfig = ServerConfigCont.read(CoreGlobal.SISTEM, SistemConfig.class);
        String systemName = sistemConfig.getSystemName();

        JsonObject data = new JsonObject()
                .put("clazz", clazz)
                .put("client_id", systemName);
        Promise<ClassInfo> promise = Promise.promise();

        // Sends the class name and the configured system name to "classinfo.find". A reply
        // carrying "error" fails the promise with that text; otherwise the "classinfo" object is
        // mapped into a ClassInfo.
        VertxUtil.vertx.eventBus().<JsonObject>request("classinfo.find", data, ar -> {
            if (ar.succeeded()) {
                JsonObject res = ar.result().body();
                if (res.containsKey("error")) {
                    promise.fail(new Ex(res.getString("error")));
                } else {
                    promise.complete(res.getJsonObject("classinfo").mapTo(ClassInfo.class));
                }
            } else {
                promise.fail(ar.cause());
            }
        });
        // The future is inspected right after this call, so the code expects VertxUtil.wait to
        // return only once the promise has completed.
        VertxUtil.wait(promise);
        Future<ClassInfo> future = promise.future();

        if (future.failed()) {
            // Wraps the cause in Ex and raises it through sneakyThrow, which is why getClassInfo
            // declares no checked exception.
            Ex.sneakyThrow(new Ex(future.cause()));
        }

        classInfo = future.result();
        
        infos.put(clazz, classInfo);
        return classInfo;
    }

    /**
     * Aquí se producen los mensajes tipo: Se agregó la Cuenta <b>asdf</b>
     */
    public static String action(MyName obj, Op op) {
        // Example: ClassInfo with articulo "la" and name "cuenta", myName "Caja 1" and CREATE
        // gives "Se agregó la cuenta<b> Caja 1</b> ". Any other operation falls through to
        // "Mensaje no encontrado".
        ClassInfo ci = getClassInfo(obj);

        switch (op) {
            case CREATE:
                return new StringBuilder("Se agregó ")
                        .append(ci.articulo()).append(" ")
                        .append(ci.name()).append("<b> ")
                        .append(obj.myName())
                        .append("</b> ").toString();
            case UPDATE:
                return new StringBuilder("Se modificó ")
                        .append(ci.articulo()).append(" ")
                        .append(ci.name()).append("<b> ")
                        .append(obj.myName())
                        .append("</b> ").toString();
            case DELETE:
                return new StringBuilder("Se eliminó ")
                        .append(ci.articulo()).append(" ")
                        .append(ci.name()).append("<b> ")
                        .append(obj.myName())
                        .append("</b> ").toString();
        }
        return "Mensaje no encontrado";
    }

}
