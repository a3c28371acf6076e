/*
 * Integration tests for the task REST service, each logged in as admin and using nanoTime-suffixed
 * names so runs do not clash. crud creates a task, finds its id by name and reads it back. It then
 * checks that names stay unique on create and on rename, renames the task and removes both tasks
 * it made. execute runs tasks through /execute and checks the exit status reported in the message.
 */
package com.alsalor.core.serv;

import com.alsalor.core.http.HttpRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Assert;
import org.junit.Test;

import static com.alsalor.core.http.HttpRequest.HttpMethod.DELETE;
import static com.alsalor.core.http.HttpRequest.HttpMethod.GET;
import static com.alsalor.core.http.HttpRequest.HttpMethod.POST;
import static com.alsalor.core.http.HttpRequest.HttpMethod.PUT;

/**
 * services/task.
 */
public class TaskServIT extends RestTest {

    /**
     * Crear, leer por id, listar, modificar y quitar una tarea.
     */
    @Test
    public void crud() throws Exception {
        loginAsAdmin();
        String name = "it-task-" + System.nanoTime();
        HttpRequest post = rest(TaskServ.class, "", POST).addContent(obj("name", name, "command", "echo",
                "parameters", new String[]{"a", "b"}, "environment", obj("IT_VAR", "1"), "waitTimeBefore", 0));
        Assert.assertEquals("Se agregó la tarea:<b>" + name + "</b> correctamente", sms(call(post, 200)));
        // The POST answer carries only a message, so the new id is taken from the task listed
        // under that name.
        long id = tasksNamed(name).get(0).getAsJsonObject().get("id").getAsLong();
        // The assertion message ties this lower bound to sequence_generic.
        Assert.assertTrue("id de sequence_generic: " + id, id >= 1000);

        JsonObject task = call(rest(TaskServ.class, "", GET).addQueryParam("id", "" + id), 200).getAsJsonObject();
        Assert.assertEquals(name, task.get("name").getAsString());
        // parameters and environment come back as a JSON array and a JSON object, compared as
        // compact text in the order they were sent.
        Assert.assertEquals("[\"a\",\"b\"]", task.get("parameters").toString());
        Assert.assertEquals("{\"IT_VAR\":\"1\"}", task.get("environment").toString());
        Assert.assertTrue(call(rest(TaskServ.class, "", GET), 200).isJsonArray());

        // el nombre es único, al crear y al renombrar
        Assert.assertEquals("Ya existe una tarea con el nombre", error(call(post, 555)));
        String other = name + "-other";
        long otherId = createTask(other, "true");
        // Renaming the second task to the first task's name must be refused with the same message.
        HttpRequest rename = rest(TaskServ.class, "", PUT).addContent(obj("id", otherId, "name", name, "command", "true"));
        Assert.assertEquals("Ya existe una tarea con el nombre", error(call(rename, 555)));

        String renamed = name + "-renamed";
        HttpRequest put = rest(TaskServ.class, "", PUT).addContent(obj("id", id, "name", renamed, "command", "echo"));
        Assert.assertEquals("Se modificó la tarea: <b>" + renamed + "</b> correctamente", sms(call(put, 200)));
        // After the rename, nothing is listed under the old name and the same id now holds the new
        // name.
        Assert.assertEquals(0, tasksNamed(name).size());
        Assert.assertEquals(id, tasksNamed(renamed).get(0).getAsJsonObject().get("id").getAsLong());

        // Both tasks are removed, including the one made only for the rename check; each message
        // names the task's current name.
        for (long remove : new long[]{id, otherId}) {
            JsonElement removed = call(rest(TaskServ.class, "", DELETE).addQueryParam("id", "" + remove), 200);
            Assert.assertEquals("Se quitó la tarea: <b>" + (remove == id ? renamed : other) + "</b> correctamente", sms(removed));
        }
        // Reading the removed id afterwards fails with 555.
        Assert.assertEquals("No se econtró la<b>tarea</b> solicitada",
                error(call(rest(TaskServ.class, "", GET).addQueryParam("id", "" + id), 555)));
    }

    /**
     * execute corre el comando con sus parámetros y variables de entorno y da su código de salida.
     */
    @Test
    public void execute() throws Exception {
        loginAsAdmin();
        String name = "it-exec-" + System.nanoTime();
        // echo with the parameter hola must finish with status 0.
        long echo = createTask(name, "echo", "hola");
        Assert.assertEquals("Se ejecutó la tarea:<b>" + name + "</b> y finalizo con status: 0",
                sms(call(rest(TaskServ.class, "/execute", PUT).addQueryParam("id", "" + echo), 200)));

        // sh -c exits with the value of IT_EXIT_CODE taken from the task's environment, so status
        // 3 shows that the environment reached the process.
        HttpRequest post = rest(TaskServ.class, "", POST).addContent(obj("name", name + "-sh", "command", "sh",
                "parameters", new String[]{"-c", "exit $IT_EXIT_CODE"}, "environment", obj("IT_EXIT_CODE", "3")));
        call(post, 200);
        // As in crud, the id is found by listing tasks under the name.
        long sh = tasksNamed(name + "-sh").get(0).getAsJsonObject().get("id").getAsLong();
        Assert.assertEquals("Se ejecutó la tarea:<b>" + name + "-sh</b> y finalizo con status: 3",
                sms(call(rest(TaskServ.class, "/execute", PUT).addQueryParam("id", "" + sh), 200)));
    }
}
