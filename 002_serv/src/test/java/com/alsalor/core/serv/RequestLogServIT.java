/*
 * Checks the request-log REST resource and the session rule. One test creates a task, finds its
 * logged POST by text in the body, checks the recorded fields, reads the log by id with jconf and
 * deletes it. Another logs five marked GETs, pages them in ascending id order and deletes two ids.
 * The last sends reads and writes with no session and expects 555 with code 1000, then checks that
 * login rejects an empty user or password.
 */
package com.alsalor.core.serv;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.http.HttpRequest;
import com.alsalor.core.http.HttpRequestManagement;
import com.alsalor.core.http.HttpResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Assert;
import org.junit.Test;

import static com.alsalor.core.http.HttpRequest.HttpMethod.DELETE;
import static com.alsalor.core.http.HttpRequest.HttpMethod.GET;
import static com.alsalor.core.http.HttpRequest.HttpMethod.POST;
import static com.alsalor.core.http.HttpRequest.HttpMethod.PUT;

/**
 * services/logs/requestlog, y la sesión que piden los permisos.
 */
public class RequestLogServIT extends RestTest {

    /**
     * Lists logs matching one filter passed as the query parameter, for example field jsonParams,
     * op like, value %name%.
     */
    private JsonArray logsWhere(String field, String op, String value) throws Exception {
        return call(rest(RequestLogServ.class, "", GET).addQueryParam("query", filter(field, op, value)), 200).getAsJsonArray();
    }

    /**
     * Un POST con cuerpo queda registrado y el cuerpo llega entero al recurso; se lee por id con
     * jconf y se borra por id.
     */
    @Test
    public void logsRequest() throws Exception {
        loginAsAdmin();
        String name = "it-log-" + System.nanoTime();
        long taskId = createTask(name, "true");

        // Logs are stored asynchronously. The unique name inside the POST body makes the like
        // filter match only this request, and await waits until exactly one log matches.
        JsonObject log = await(() -> logsWhere("jsonParams", "like", "%" + name + "%"), l -> l.size() == 1)
                .get(0).getAsJsonObject();
        Assert.assertEquals("POST", log.get("method").getAsString());
        Assert.assertTrue(log.toString(), log.get("absolutePatch").getAsString().endsWith("/services/task"));
        // The logged headers include the session token that call sent.
        Assert.assertTrue(log.toString(), log.get("headersParams").getAsString().contains(token));
        Assert.assertEquals("ADMIN", log.get("user").getAsString());
        // Each of these attributes must be filled for a logged-in request.
        for (String attr : new String[]{"userId", "sessionId", "remoteAddr", "size", "time"}) {
            Assert.assertFalse(attr + " en " + log, log.get(attr).isJsonNull());
        }
        // Only the task is deleted; its log stays and is used below.
        call(rest(TaskServ.class, "", DELETE).addQueryParam("id", "" + taskId), 200);

        String id = log.get("id").getAsString();
        HttpRequest byId = rest(RequestLogServ.class, "", GET).addQueryParam("id", id).addQueryParam("jconf", "{\"attrs\":[\"id\",\"method\"]}");
        // jconf attrs id and method restrict the returned object to those keys, in that order.
        Assert.assertEquals("{\"id\":" + id + ",\"method\":\"POST\"}", call(byId, 200).toString());
        JsonElement removed = call(rest(RequestLogServ.class, "", DELETE).addQueryParam("id", id), 200);
        Assert.assertEquals("Se realizaron las eliminaciones correctamente", sms(removed));
        // After deletion the lookup by id returns JSON null rather than an error.
        Assert.assertTrue(call(byId, 200).isJsonNull());
    }

    /**
     * Paginación sobre cinco registros marcados (página 1 de tamaño 2 = registros 3 y 4) y
     * borrado de varios ids.
     */
    @Test
    public void paginateAndRemoveIds() throws Exception {
        loginAsAdmin();
        String mark = "it-page-" + System.nanoTime();
        for (int i = 0; i < 5; i++) {
            // All five GETs carry the same mark in their query string, so the queryParams like
            // filter finds exactly these.
            call(rest(ServerConfigServ.class, "/files", GET).addQueryParam("mark", mark), 200);
        }
        JsonArray all = await(() -> logsWhere("queryParams", "like", "%" + mark + "%"), l -> l.size() == 5);
        long[] ids = new long[5];
        for (int i = 0; i < 5; i++) {
            ids[i] = all.get(i).getAsJsonObject().get("id").getAsLong();
        }
        // The list order is not assumed, so the ids are sorted to get the expected ascending
        // order.
        java.util.Arrays.sort(ids);

        // pageNumber counts from zero. With pageSize 2, page 1 holds the third and fourth ids, and
        // 5 records give count 5 and ceil(5/2) = 3 pages.
        String query = CoreGlobal.gson.toJson(obj(
                "filters", new Object[]{obj("field", "queryParams", "op", "like", "value", "%" + mark + "%")},
                "orders", new Object[]{obj("field", "id", "asc", true)},
                "pagination", obj("pageNumber", 1, "pageSize", 2)));
        HttpRequest page = rest(RequestLogServ.class, "", GET).addQueryParam("query", query).addQueryParam("jconf", "{\"attrs\":[\"id\"]}");
        JsonObject res = call(page, 200).getAsJsonObject();
        Assert.assertEquals(res.toString(), 5, res.get("count").getAsInt());
        Assert.assertEquals(res.toString(), 3, res.get("pages").getAsInt());
        Assert.assertEquals("[{\"id\":" + ids[2] + "},{\"id\":" + ids[3] + "}]", res.get("list").toString());

        // The URL is built by hand to repeat ids twice in the query string. Deleting ids[0] and
        // ids[1] leaves 3 marked records.
        HttpRequest remove = new HttpRequest(getRestPath(RequestLogServ.class) + "?ids=" + ids[0] + "&ids=" + ids[1], DELETE, "application/json");
        Assert.assertEquals("Se realizaron las eliminaciones correctamente", sms(call(remove, 200)));
        Assert.assertEquals(3, logsWhere("queryParams", "like", "%" + mark + "%").size());
    }

    /**
     * Sin sesión los recursos con permiso, de lectura o escritura, responden 555 (código 1000); el
     * login rechaza datos vacíos.
     */
    @Test
    public void needsSession() throws Exception {
        // The request goes straight through HttpRequestManagement.send instead of call, before any
        // login in this test, so status and body are checked by hand.
        HttpResponse anonymous = HttpRequestManagement.send(rest(RequestLogServ.class, "", GET));
        Assert.assertEquals(anonymous.getResponse(), 555, anonymous.getCode());
        JsonObject error = CoreGlobal.gson.fromJson(anonymous.getResponse(), JsonObject.class).getAsJsonObject("error");
        Assert.assertEquals(1000, error.get("code").getAsInt());
        Assert.assertEquals("Debes iniciar Sessión", error.get("sms").getAsString());
        // ni las escrituras: tareas, logs, archivos de configuración, borrado lógico y methodname
        HttpRequest[] writes = {rest(TaskServ.class, "", POST).addContent(obj()), rest(TaskServ.class, "", PUT).addContent(obj()),
            rest(TaskServ.class, "", DELETE).addQueryParam("id", "0"), rest(TaskServ.class, "/execute", PUT).addQueryParam("id", "0"),
            rest(RequestLogServ.class, "", DELETE).addQueryParam("ids", "0"), rest(ErrorJavaLogServ.class, "", DELETE).addQueryParam("ids", "0"),
            rest(ServerConfigServ.class, "", PUT).addContent(obj("file", "it-anonymous", "content", "{}")),
            rest(ServerConfigServ.class, "/cacheclean", PUT), rest(ServerConfigServ.class, "", DELETE).addQueryParam("file", "it-anonymous"),
            rest(LogicalRemoveServ.class, "", DELETE).addQueryParam("id", "0"), rest(LogicalRemoveServ.class, "", POST).addQueryParam("id", "0"),
            rest(MethodNameServ.class, "", POST).addContent(obj("methodName", "CORE_SERVERCONFIG_FILE_LIST")),
            rest(MethodNameServ.class, "", PUT).addContent(obj("methodName", "CORE_SERVERCONFIG_FILE_LIST"))};
        // Each write must answer 555 with the session error, and only the message prefix is
        // matched. The URL goes into the failure text to show which one failed.
        for (HttpRequest write : writes) {
            HttpResponse res = HttpRequestManagement.send(write);
            Assert.assertEquals(write.getUrl() + " " + res.getResponse(), 555, res.getCode());
            Assert.assertTrue(res.getResponse(), res.getResponse().contains("Debes iniciar Sessi"));
        }

        // An empty password or an empty user both give 555, while loginAsAdmin gives 200.
        Assert.assertEquals(555, login("ADMIN", "").getCode());
        Assert.assertEquals(555, login("", "x").getCode());
        Assert.assertEquals(200, loginAsAdmin().getCode());
    }
}
