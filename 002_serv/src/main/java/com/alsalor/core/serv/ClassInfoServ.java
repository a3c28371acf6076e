/*
 * Exposes the classinfo REST resource as a thin bridge to the Vert.x event bus. Each request
 * checks a permission, sends a JSON message to a fixed address and suspends the JAX-RS response
 * until the reply arrives. GET sends the search text and the system name from the server
 * configuration to classinfo.list. POST forwards the request body unchanged to classinfo.save. The
 * reply comes back as pretty-printed JSON, or the response is resumed with the failure cause.
 */
package com.alsalor.core.serv;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.VertxUtil;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.security.SecurityM;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.Suspended;
import javax.ws.rs.core.MediaType;

@RequestScoped
@Path("classinfo")
public class ClassInfoServ {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public void get(@Suspended AsyncResponse ar, @QueryParam("search") String search) throws Exception {
        SecurityM.testPermited("CLASSINFO_LIST");
        // search is null when the query parameter is absent and is sent that way, while client_id
        // always carries the system name read from SistemConfig through ServerConfigCont.
        JsonObject json = new JsonObject().put("search", search).put("client_id", ServerConfigCont.read(CoreGlobal.SISTEM, SistemConfig.class).getSystemName());

        // The method returns at once; the reply handler runs later and resumes the suspended
        // response with either the JSON text or the cause.
        VertxUtil.vertx.eventBus().request("classinfo.list", json, (Handler<AsyncResult<Message<JsonObject>>>) r -> {
            if (r.succeeded()) {
                ar.resume(r.result().body().encodePrettily());
            } else {
                ar.resume(r.cause());
            }
        });
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public void classinfo(@Suspended AsyncResponse ar, JsonObject json) throws Exception {
        SecurityM.testPermited("CLASSINFO_UPDATE");

        VertxUtil.vertx.eventBus().request("classinfo.save", json, (Handler<AsyncResult<Message<JsonObject>>>) r -> {
            if (r.succeeded()) {
                ar.resume(r.result().body().encodePrettily());
            } else {
                ar.resume(r.cause());
            }
        });
    }
}
