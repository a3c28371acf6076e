/*
 * Runs HttpRequestManagement.send against a local JDK HttpServer and checks both the request it
 * sends and the response it returns. The /echo context answers with the method, raw query,
 * Content-Type and body joined by bars, so each test can split the answer and compare the parts.
 * The other contexts return fixed text with chosen statuses, some of it gzip compressed. The
 * server starts once before all tests and stops after them, and base holds its URL.
 */
package com.alsalor.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alsalor.core.http.HttpRequest.HttpMethod;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpRequestManagementTest {

    /**
     * Shared by every test; created in start and stopped in stop.
     */
    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below into base. A backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // responde "METODO|query|content-type|cuerpo"
        server.createContext("/echo", ex -> {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            // getRawQuery returns null when the URL has no query, which is why some expected
            // answers contain the text null.
            reply(ex, 200, ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
                    + ex.getRequestHeaders().getFirst("Content-Type") + "|" + body, false);
        });
        server.createContext("/gzip", ex -> reply(ex, 200, "comprimido\nen dos lineas", true));
        server.createContext("/missing", ex -> reply(ex, 404, "no existe", false));
        // Pairs an error status with a gzip body, to check that error bodies are inflated too.
        server.createContext("/fail", ex -> reply(ex, 500, "error comprimido", true));
        server.createContext("/created", ex -> reply(ex, 201, "creado", false));
        server.start();
        // The real port is known only from the bound address.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Copies chunks of up to 1024 bytes until read reports end of stream.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Sends text as the response, gzipping it and setting Content-Encoding when asked. The length
     * given to sendResponseHeaders is the byte count actually written, compressed or not.
     */
    private static void reply(HttpExchange ex, int status, String text, boolean gzip) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // The GZIP stream must be closed before toByteArray so that its trailer is flushed
            // into bo.
            try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
                gz.write(bytes);
            }
            bytes = bo.toByteArray();
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(status, bytes.length);
        // Closing the body stream ends the exchange.
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    @Test
    public void getWithEncodedQuery() throws Exception {
        HttpRequest req = new HttpRequest(base + "/echo", HttpMethod.GET)
                .addQueryParam("q", "a b&c").addQueryParam("n", "1");
        HttpResponse res = HttpRequestManagement.send(req);
        assertEquals(200, res.getCode());
        String[] parts = res.getResponse().split("\\|", -1);
        assertEquals("GET", parts[0]);
        // Parameter order is not fixed, so the pairs are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("q=a+b%26c", "n=1")), new HashSet<>(Arrays.asList(parts[1].split("&"))));
        // A GET carries no body, and the -1 limit in split keeps that empty last part.
        assertEquals("", parts[3]);
    }

    @Test
    public void queryAddedToUrlWithQuery() throws Exception {
        HttpRequest req = new HttpRequest(base + "/echo?x=1", HttpMethod.GET).addQueryParam("n", "1");
        // The new parameter is appended to the existing query with & rather than a second ?.
        assertEquals("x=1&n=1", HttpRequestManagement.send(req).getResponse().split("\\|", -1)[1]);
    }

    @Test
    public void postFormBody() throws Exception {
        HttpRequest req = new HttpRequest(base + "/echo", HttpMethod.POST, "application/x-www-form-urlencoded")
                .addContentParam("a", "1").addContentParam("b", "x");
        String[] parts = HttpRequestManagement.send(req).getResponse().split("\\|", -1);
        assertEquals("POST", parts[0]);
        assertEquals("application/x-www-form-urlencoded", parts[2]);
        assertEquals(new HashSet<>(Arrays.asList("a=1", "b=x")), new HashSet<>(Arrays.asList(parts[3].split("&"))));
    }

    @Test
    public void postFormBodyIsEncoded() throws Exception {
        HttpRequest req = new HttpRequest(base + "/echo", HttpMethod.POST, "application/x-www-form-urlencoded")
                .addContentParam("a", "b c&d=ñ");
        // Traced: the space becomes +, & becomes %26, = becomes %3D, and ñ becomes its two UTF-8
        // bytes %C3%B1.
        assertEquals("a=b+c%26d%3D%C3%B1", HttpRequestManagement.send(req).getResponse().split("\\|", -1)[3]);
    }

    @Test
    public void postJsonBodyFromParamsOrObject() throws Exception {
        HttpRequest req = new HttpRequest(base + "/echo", HttpMethod.PUT, "application/json")
                .addContentParam("a", "1");
        // With a JSON content type the content parameters are sent as a JSON object with string
        // values; with no query the echo shows null.
        assertEquals("PUT|null|application/json|{\"a\":\"1\"}", HttpRequestManagement.send(req).getResponse());
        // el objeto tiene prioridad sobre los parametros
        req.addContent(Collections.singletonMap("id", 5));
        // After addContent the object is sent instead of the parameters, with 5 kept as a number.
        assertEquals("PUT|null|application/json|{\"id\":5}", HttpRequestManagement.send(req).getResponse());
    }

    @Test
    public void gzipAnswerIsInflated() throws Exception {
        HttpResponse res = HttpRequestManagement.send(new HttpRequest(base + "/gzip", HttpMethod.GET));
        assertEquals(200, res.getCode());
        // se conservan los saltos de linea
        assertEquals("comprimido\nen dos lineas", res.getResponse());
    }

    @Test
    public void otherSuccessStatusKeepsBody() throws Exception {
        HttpResponse res = HttpRequestManagement.send(new HttpRequest(base + "/created", HttpMethod.POST));
        // A 2xx status other than 200 still comes back with its body.
        assertEquals(201, res.getCode());
        assertEquals("creado", res.getResponse());
    }

    @Test
    public void errorStatusKeepsCodeAndBody() throws Exception {
        HttpResponse res = HttpRequestManagement.send(new HttpRequest(base + "/missing", HttpMethod.GET));
        assertEquals(404, res.getCode());
        assertEquals("no existe", res.getResponse());
        // DELETE to /fail gets 500 with a gzipped body, which comes back inflated as plain text.
        res = HttpRequestManagement.send(new HttpRequest(base + "/fail", HttpMethod.DELETE));
        assertEquals(500, res.getCode());
        assertEquals("error comprimido", res.getResponse());
    }

    @Test
    public void otherSchemeGivesNull() throws Exception {
        // An ftp URL gives null rather than a response or an exception.
        assertNull(HttpRequestManagement.send(new HttpRequest("ftp://127.0.0.1/x", HttpMethod.GET)));
    }
}
