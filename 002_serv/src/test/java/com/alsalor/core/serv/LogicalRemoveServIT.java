/*
 * Exercises the logical-remove REST resource by id. A task is created and found, disabled with
 * DELETE and restored with POST, with the messages and the deletedBy and deletedAt fields checked
 * each time. After a real delete the id is no longer found.
 */
package com.alsalor.core.serv;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Assert;
import org.junit.Test;

import static com.alsalor.core.http.HttpRequest.HttpMethod.DELETE;
import static com.alsalor.core.http.HttpRequest.HttpMethod.GET;
import static com.alsalor.core.http.HttpRequest.HttpMethod.POST;

/**
 * services/sistem/remove, cualquier entidad por su id (ClassId) y su borrado lógico.
 */
public class LogicalRemoveServIT extends RestTest {

    /**
     * Reads any entity by id, limited by jconf to three attributes. It returns JSON null when no
     * entity has that id.
     */
    private JsonElement find(long id) throws Exception {
        return call(rest(LogicalRemoveServ.class, "", GET).addQueryParam("id", "" + id)
                .addQueryParam("jconf", "{\"attrs\":[\"name\",\"deletedBy\",\"deletedAt\"]}"), 200);
    }

    /**
     * Deshabilitar y restaurar una tarea (su nombre va escapado en el mensaje); borrada de verdad,
     * ya no se encuentra por su id.
     */
    @Test
    public void disableEnable() throws Exception {
        loginAsAdmin();
        // The quote and angle brackets in the name check that messages carry it HTML-escaped.
        String name = "it-remove-\"<i>" + System.nanoTime();
        long id = createTask(name, "true");
        // The id lookup depends on asynchronously stored data, so await polls until the task is
        // found.
        JsonObject task = await(() -> find(id), t -> !t.isJsonNull()).getAsJsonObject();
        Assert.assertEquals(name, task.get("name").getAsString());
        Assert.assertTrue(task.toString(), task.get("deletedAt").isJsonNull());

        // DELETE sets both deletedBy and deletedAt, and the POST below clears both.
        JsonElement disabled = call(rest(LogicalRemoveServ.class, "", DELETE).addQueryParam("id", "" + id), 200);
        Assert.assertEquals("Se quitó la tarea<b> " + StringEscapeUtils.escapeHtml4(name) + "</b> correctamente.", sms(disabled));
        task = find(id).getAsJsonObject();
        Assert.assertFalse(task.toString(), task.get("deletedBy").isJsonNull() || task.get("deletedAt").isJsonNull());

        JsonElement enabled = call(rest(LogicalRemoveServ.class, "", POST).addQueryParam("id", "" + id), 200);
        Assert.assertEquals("Se restauró la tarea<b> " + StringEscapeUtils.escapeHtml4(name) + "</b> correctamente.", sms(enabled));
        task = find(id).getAsJsonObject();
        Assert.assertTrue(task.toString(), task.get("deletedBy").isJsonNull() && task.get("deletedAt").isJsonNull());

        // This is a real delete through the task resource. The await waits for the lookup to
        // return null, and a later disable answers 555.
        call(rest(TaskServ.class, "", DELETE).addQueryParam("id", "" + id), 200);
        await(() -> find(id), JsonElement::isJsonNull);
        Assert.assertEquals("No se encontró  el elemento a eliminar",
                error(call(rest(LogicalRemoveServ.class, "", DELETE).addQueryParam("id", "" + id), 555)));
    }
}
