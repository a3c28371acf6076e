package com.alsalor.core.serv;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.http.HttpRequest;
import com.alsalor.core.http.HttpResponse;
import com.alsalor.core.test.GenericTestSuper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.File;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringEscapeUtils;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;

/**
 * Base de las pruebas REST: el war construido, desplegado en Payara Micro.
 */
@RunWith(Arquillian.class)
public abstract class RestTest extends GenericTestSuper {

    @Deployment(testable = false)
    public static WebArchive deployment() {
        return ShrinkWrap.createFromZipFile(WebArchive.class, new File("target/serv.war"));
    }

    /**
     * Las pruebas llaman al servidor por loopback.
     */
    @Before
    public void loopback() throws Exception {
        deploymentUrl = new URL("http", "127.0.0.1", deploymentUrl.getPort(), deploymentUrl.getFile());
    }

    /**
     * Envía la petición con el token de la sesión y verifica el código de la respuesta.
     */
    protected JsonElement call(HttpRequest request, int status) throws Exception {
        HttpResponse response = send(request);
        Assert.assertEquals(response.getResponse(), status, response.getCode());
        return CoreGlobal.gson.fromJson(response.getResponse(), JsonElement.class);
    }

    /**
     * Petición a la ruta del recurso (su @Path), por GenericTestSuper.getRestPath.
     */
    protected HttpRequest rest(Class<?> resource, String suffix, HttpRequest.HttpMethod method) throws Exception {
        return new HttpRequest(getRestPath(resource) + suffix, method, "application/json");
    }

    /**
     * Objeto JSON de pares clave, valor.
     */
    protected static Map<String, Object> obj(Object... kv) {
        Map<String, Object> res = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            res.put((String) kv[i], kv[i + 1]);
        }
        return res;
    }

    /**
     * Parámetro "query" con un filtro (FilterC).
     */
    protected static String filter(String field, String op, Object value) {
        return CoreGlobal.gson.toJson(obj("filters", new Object[]{obj("field", field, "op", op, "value", value)}));
    }

    /**
     * Repite la consulta hasta que su resultado cumpla la condición: los registros de log, de
     * error y de ClassId se guardan de forma asíncrona.
     */
    protected static <T> T await(Callable<T> query, Predicate<T> condition) throws Exception {
        T last = null;
        for (int i = 0; i < 60; i++) {
            last = query.call();
            if (condition.test(last)) {
                return last;
            }
            Thread.sleep(250);
        }
        Assert.fail("No se cumplió la condición, último resultado: " + last);
        return last;
    }

    /**
     * Mensaje de error de una respuesta.
     */
    protected static String error(JsonElement response) {
        return response.getAsJsonObject().getAsJsonObject("error").get("sms").getAsString();
    }

    protected static String sms(JsonElement response) {
        return response.getAsJsonObject().get("sms").getAsString();
    }

    /**
     * Tareas con ese nombre (GET task?query=).
     */
    protected JsonArray tasksNamed(String name) throws Exception {
        HttpRequest get = rest(TaskServ.class, "", HttpRequest.HttpMethod.GET).addQueryParam("query", filter("name", "eq", name));
        return call(get, 200).getAsJsonArray();
    }

    /**
     * Crea una tarea y devuelve su id.
     */
    protected long createTask(String name, String command, String... parameters) throws Exception {
        HttpRequest post = rest(TaskServ.class, "", HttpRequest.HttpMethod.POST)
                .addContent(obj("name", name, "command", command, "parameters", parameters, "waitTimeBefore", 0));
        Assert.assertEquals("Se agregó la tarea:<b>" + StringEscapeUtils.escapeHtml4(name) + "</b> correctamente", sms(call(post, 200)));
        JsonArray tasks = tasksNamed(name);
        Assert.assertEquals(tasks.toString(), 1, tasks.size());
        return tasks.get(0).getAsJsonObject().get("id").getAsLong();
    }
}
