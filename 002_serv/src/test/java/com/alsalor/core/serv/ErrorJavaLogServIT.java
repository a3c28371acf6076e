/*
 * Drives the error-log REST resource with a fresh logged-in user. It provokes a business error and
 * an unexpected one, waits for the asynchronous record and checks it was stored once with the
 * user. It then reads the record by id with a jconf attribute list and deletes it.
 */
package com.alsalor.core.serv;

import com.alsalor.core.http.HttpRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Assert;
import org.junit.Test;

import static com.alsalor.core.http.HttpRequest.HttpMethod.DELETE;
import static com.alsalor.core.http.HttpRequest.HttpMethod.GET;
import static com.alsalor.core.http.HttpRequest.HttpMethod.POST;

/**
 * services/logs/errorlog.
 */
public class ErrorJavaLogServIT extends RestTest {

    /**
     * Un error inesperado (generror) responde 558 y se guarda una sola vez con el usuario; un Ex
     * (tarea sin comando) responde 555 con su mensaje y no se guarda. Lectura por id y borrado.
     */
    @Test
    public void storesUnexpectedErrors() throws Exception {
        // A new user name per run lets the user filter below match only this run's errors.
        String user = "it-err-" + System.nanoTime();
        login(user, "x");
        HttpRequest noCommand = rest(TaskServ.class, "", POST).addContent(obj("name", user, "command", ""));
        Assert.assertEquals("No se recibio el comando a ejecutar", error(call(noCommand, 555)));
        String sms = error(call(rest(ErrorJavaLogServ.class, "/generror", GET), 558));
        Assert.assertTrue(sms, sms.startsWith("El sistema no puede procesar su solicitud"));

        HttpRequest query = rest(ErrorJavaLogServ.class, "", GET).addQueryParam("query", filter("user", "eq", user));
        // Records are saved asynchronously. await polls until one appears, and the pause gives a
        // duplicate time to arrive before exactly one is required.
        await(() -> call(query, 200).getAsJsonArray(), l -> l.size() > 0);
        Thread.sleep(1000);
        JsonArray errors = call(query, 200).getAsJsonArray();
        Assert.assertEquals(errors.toString(), 1, errors.size());
        JsonObject error = errors.get(0).getAsJsonObject();
        Assert.assertEquals("/ by zero", error.get("sms").getAsString());
        Assert.assertTrue(error.toString(), error.get("resumen").getAsString().contains("genError"));
        Assert.assertTrue(error.toString(), error.get("detalle").getAsString().contains("ArithmeticException"));

        String id = error.get("id").getAsString();
        HttpRequest byId = rest(ErrorJavaLogServ.class, "", GET).addQueryParam("id", id).addQueryParam("jconf", "{\"attrs\":[\"sms\"]}");
        // jconf limits the returned object to the listed attribute, so only sms comes back.
        Assert.assertEquals("{\"sms\":\"/ by zero\"}", call(byId, 200).toString());
        Assert.assertEquals("Se realizaron las eliminaciones correctamente",
                sms(call(rest(ErrorJavaLogServ.class, "", DELETE).addQueryParam("ids", id), 200)));
        // After the delete, the same user query returns an empty list.
        Assert.assertEquals(0, call(query, 200).getAsJsonArray().size());
    }
}
