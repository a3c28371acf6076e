/*
 * Drives the method-name REST resource as admin. GET lists registered names and POST invokes one
 * by methodName with a parameters array. PUT with multiaction runs one invocation per parameters
 * element and reports an imported count and errors. It also covers disable and enable by name with
 * a typed "@class" parameter, and the replies for a missing or unknown name.
 */
package com.alsalor.core.serv;

import com.alsalor.core.http.HttpRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Assert;
import org.junit.Test;

import static com.alsalor.core.http.HttpRequest.HttpMethod.GET;
import static com.alsalor.core.http.HttpRequest.HttpMethod.POST;
import static com.alsalor.core.http.HttpRequest.HttpMethod.PUT;

/**
 * services/sistem/methodname, los métodos @MethodName por su nombre.
 */
public class MethodNameServIT extends RestTest {

    @Test
    public void listAndInvoke() throws Exception {
        loginAsAdmin();
        String names = call(rest(MethodNameServ.class, "", GET), 200).toString();
        Assert.assertTrue(names, names.contains("\"CORE_SERVERCONFIG_FILE_LIST\"") && names.contains("\"CORE_TASK_ADD\""));
        // An empty parameters array, and below no parameters key at all, both invoke the
        // no-argument method and return the file list.
        HttpRequest post = rest(MethodNameServ.class, "", POST).addContent(obj("methodName", "CORE_SERVERCONFIG_FILE_LIST", "parameters", new Object[0]));
        Assert.assertTrue(call(post, 200).getAsJsonArray().toString().contains("\"sistem\""));
        HttpRequest noParameters = rest(MethodNameServ.class, "", POST).addContent(obj("methodName", "CORE_SERVERCONFIG_FILE_LIST"));
        Assert.assertTrue(call(noParameters, 200).getAsJsonArray().toString().contains("\"sistem\""));
    }

    /**
     * CORE_DISABLE y CORE_ENABLED: el borrado lógico de una entidad ("@class") por su nombre.
     */
    @Test
    public void disableAndEnableByName() throws Exception {
        loginAsAdmin();
        String name = "it-disable-" + System.nanoTime();
        long id = createTask(name, "true");
        HttpRequest find = rest(LogicalRemoveServ.class, "", GET).addQueryParam("id", "" + id).addQueryParam("jconf", "{\"attrs\":[\"deletedAt\"]}");
        await(() -> call(find, 200), t -> !t.isJsonNull());
        // "@class" tells the server which type to build from this JSON, and id selects the row to
        // disable.
        Object task = obj("@class", "com.alsalor.core.task.Task", "id", id, "name", name, "command", "true");
        call(rest(MethodNameServ.class, "", POST).addContent(obj("methodName", "CORE_DISABLE", "parameters", new Object[]{task})), 200);
        // deletedAt is set after CORE_DISABLE and is null again after CORE_ENABLED.
        Assert.assertFalse(call(find, 200).getAsJsonObject().get("deletedAt").isJsonNull());
        call(rest(MethodNameServ.class, "", POST).addContent(obj("methodName", "CORE_ENABLED", "parameters", new Object[]{task})), 200);
        Assert.assertTrue(call(find, 200).getAsJsonObject().get("deletedAt").isJsonNull());
    }

    /**
     * multiaction: cada elemento es una invocación; las que fallan se informan sin cortar el resto.
     */
    @Test
    public void multiaction() throws Exception {
        loginAsAdmin();
        String name = "it-multi-" + System.nanoTime();
        Object task = obj("name", name, "command", "true");
        // There are three invocations: the same task twice and then a second name. The repeat
        // fails on the unique name, so the result counts 2 imports and 1 error.
        Object[] parameters = {new Object[]{task}, new Object[]{task}, new Object[]{obj("name", name + "-2", "command", "true")}};
        HttpRequest put = rest(MethodNameServ.class, "", PUT).addContent(obj("methodName", "CORE_TASK_ADD", "multiaction", true, "parameters", parameters));
        JsonObject res = call(put, 200).getAsJsonObject();
        Assert.assertEquals(res.toString(), 2, res.get("registrosImportados").getAsInt());
        JsonArray errores = res.getAsJsonArray("errores");
        Assert.assertEquals(res.toString(), 1, errores.size());
        Assert.assertTrue(res.toString(), errores.get(0).toString().contains("Ya existe una tarea con el nombre"));
        // The failed second call did not stop the third from creating its task.
        Assert.assertEquals(1, tasksNamed(name + "-2").size());
    }

    /**
     * Sin methodName o con un nombre desconocido: POST responde 555, PUT sin multiaction informa
     * el error en la respuesta.
     */
    @Test
    public void unknownMethod() throws Exception {
        loginAsAdmin();
        HttpRequest noName = rest(MethodNameServ.class, "", POST).addContent(obj("parameters", new Object[0]));
        // On POST, a missing methodName and an unknown name are both rejected with status 555 and
        // an error message.
        Assert.assertEquals("Los parámetros recibidos no poseen el \"methodName\" a ser invocado", error(call(noName, 555)));
        HttpRequest post = rest(MethodNameServ.class, "", POST).addContent(obj("methodName", "NOPE", "parameters", new Object[0]));
        Assert.assertEquals("No se encontró el método: NOPE", error(call(post, 555)));

        // PUT with the same unknown name answers 200, with zero imports and the message in the
        // errores list.
        HttpRequest put = rest(MethodNameServ.class, "", PUT).addContent(obj("methodName", "NOPE", "parameters", new Object[0]));
        JsonObject res = call(put, 200).getAsJsonObject();
        Assert.assertEquals(res.toString(), 0, res.get("registrosImportados").getAsInt());
        Assert.assertTrue(res.toString(), res.get("errores").toString().contains("No se encontró el método: NOPE"));
    }
}
