/*
 * STAND-IN for the classinfo service of the larger system: answers classinfo.save,
 * classinfo.list and classinfo.find on the event bus, keeping the saved grammar info in memory
 * per client_id. Installed by StandInsListener (web-fragment.xml of this jar).
 */
package com.alsalor.classinfo;

import com.alsalor.core.msg.ClassInfo;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class ClassInfoStandIn {

    /**
     * client_id -> clazz -> classinfo
     */
    private final Map<String, Map<String, JsonObject>> infos = new ConcurrentHashMap<>();

    private Map<String, JsonObject> client(JsonObject body) {
        return infos.computeIfAbsent(String.valueOf(body.getString("client_id")), k -> new ConcurrentHashMap<>());
    }

    public void register(Vertx vertx) {
        vertx.eventBus().<JsonObject>consumer("classinfo.save", m -> {
            try {
                ClassInfo ci = new ClassInfo(m.body());
                ci.setClazz(m.body().getString("clazz"));
                JsonObject json = JsonObject.mapFrom(ci);
                client(m.body()).put(ci.getClazz(), json);
                m.reply(new JsonObject().put("classinfo", json));
            } catch (RuntimeException ex) {
                m.reply(new JsonObject().put("error", "Datos de la clase incorrectos: " + ex));
            }
        });
        vertx.eventBus().<JsonObject>consumer("classinfo.list", m -> {
            String search = Objects.toString(m.body().getString("search"), "").toLowerCase();
            JsonArray list = new JsonArray();
            client(m.body()).values().stream()
                    .filter(ci -> ci.getString("clazz").toLowerCase().contains(search)
                    || String.valueOf(ci.getString("name")).contains(search))
                    .forEach(list::add);
            m.reply(new JsonObject().put("list", list));
        });
        vertx.eventBus().<JsonObject>consumer("classinfo.find", m -> {
            JsonObject ci = client(m.body()).get(String.valueOf(m.body().getString("clazz")));
            m.reply(ci == null ? new JsonObject().put("error", "No se encontró la información de la clase " + m.body().getString("clazz"))
                    : new JsonObject().put("classinfo", ci));
        });
    }

}
