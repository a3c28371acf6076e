/*
 * Lets a client send a request over the Vert.x event bus through HTTP. The POST body names the
 * target address and a data object, and the suspended response is resumed with the pretty-printed
 * JSON reply or with the failure cause. The EVENTBUS permission is checked before anything is
 * sent.
 */
package com.alsalor.core.serv;

import com.alsalor.core.VertxUtil;
import com.alsalor.core.security.SecurityM;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.Suspended;
import javax.ws.rs.core.MediaType;

@RequestScoped
@Path("eventbus")
public class EventBusServ {

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public void eventbus(@Suspended AsyncResponse ar, JsonObject json) throws Exception {
        SecurityM.testPermited("EVENTBUS");
        // address and data are read with getString and getJsonObject, so an absent key yields null
        // for that value.
        VertxUtil.vertx.eventBus().request(json.getString("address"), json.getJsonObject("data"), (Handler<AsyncResult<Message<JsonObject>>>) r -> {
            if (r.succeeded()) {
                ar.resume(r.result().body().encodePrettily());
            } else {
                ar.resume(r.cause());
            }
        });
    }

}
