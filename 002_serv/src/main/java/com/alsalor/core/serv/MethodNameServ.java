/*
 * Publishes the registry of invocable method names kept by MethodNameCont and lets clients call
 * those methods by name over HTTP. GET lists the names as JSON through the shared Gson. PUT and
 * POST both require CORE_METHODSNAME_INVOQUE, parse the raw body with the shared parser, require a
 * methodName and pass the parameters on as JSON text. PUT uses the three-argument invoque with a
 * multiaction flag and returns a ResponseImportar. POST calls the two-argument form and serializes
 * whatever object comes back.
 */
package com.alsalor.core.serv;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.ResponseImportar;
import com.alsalor.core.extras.ResponseParser;
import com.alsalor.core.methodname.MethodNameCont;
import com.alsalor.core.methodname.MethodNameCore;
import com.alsalor.core.security.SecurityM;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@RequestScoped
@javax.ws.rs.Path("sistem/methodname")
public class MethodNameServ {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response get() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {

        JsonElement toJson = CoreGlobal.gson.toJsonTree(MethodNameCont.listMethodsName());
        return ResponseParser.genOk(toJson);
    }

    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public String invoque(String data) throws Exception, Throwable {
        SecurityM.testPermited(MethodNameCore.CORE_METHODSNAME_INVOQUE);
        // The cast requires the body to be a JSON object; an array or primitive body fails here
        // with a ClassCastException before methodName is checked.
        JsonObject parse = (JsonObject) CoreGlobal.parser.parse(data);

        if (!parse.has("methodName")) {
            throw new Ex("Los parámetros recibidos no poseen el \"methodName\" a ser invocado");
        }

        String methodName = parse.get("methodName").getAsString();
        // parameters is forwarded as JSON text, not parsed: for example "parameters":[1,2] is
        // passed as the string [1,2], and a missing key gives the empty array [].
        String parameters = parse.has("parameters") ? parse.get("parameters").toString() : "[]";
        /* Valor que indica multiaccion */
        boolean multiAction = false;
        if (parse.has("multiaction")) {
            // getAsBoolean accepts a JSON boolean or a string such as "true"; when the key is
            // absent the flag stays false.
            multiAction = parse.get("multiaction").getAsBoolean();
        }

        ResponseImportar invoque = MethodNameCont.invoque(methodName, parameters, multiAction);

        return CoreGlobal.gson.toJson(invoque);
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public String invoqueSingle(String data) throws Exception, Throwable {
        SecurityM.testPermited(MethodNameCore.CORE_METHODSNAME_INVOQUE);
        JsonObject parse = (JsonObject) CoreGlobal.parser.parse(data);
        if (!parse.has("methodName")) {
            throw new Ex("Los parámetros recibidos no poseen el \"methodName\" a ser invocado");
        }
        String methodName = parse.get("methodName").getAsString();
        // Parsing follows the same rules as the PUT endpoint.
        String parameters = parse.has("parameters") ? parse.get("parameters").toString() : "[]";
        /* Valor que indica multiaccion */
        boolean multiAction = false;
        if (parse.has("multiaction")) {
            multiAction = parse.get("multiaction").getAsBoolean();
        }

        // Gson serializes the returned Object by its runtime class.
        Object invoque = MethodNameCont.invoque(methodName, parameters);

        return CoreGlobal.gson.toJson(invoque);
    }
}
