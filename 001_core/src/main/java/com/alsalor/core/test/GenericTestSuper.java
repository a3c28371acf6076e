/*
 * Test base class for services deployed by Arquillian. It builds service URLs from the injected
 * deployment URL, logs in through the login endpoint and attaches tokens to requests. A token from
 * login goes into a static field shared by every instance, and send adds it as the Authorization
 * header, so login must run first for that header to appear. getAuthRequest logs in again for each
 * request it builds.
 */
package com.alsalor.core.test;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.http.HttpRequest;
import com.alsalor.core.http.HttpRequestManagement;
import com.alsalor.core.http.HttpResponse;
import com.google.gson.JsonObject;

import java.net.URL;

import javax.ws.rs.Path;

import org.jboss.arquillian.test.api.ArquillianResource;
import org.junit.Assert;

public class GenericTestSuper {
    
    @ArquillianResource
    protected URL deploymentUrl;
    /**
     * Static, so a token kept from one login is still used by later tests until another login
     * returns a new one.
     */
    protected static String token;
    
    public HttpResponse login(String username, String pass) throws Exception {
        return login(username, pass, "{\"attrs\":[\"token\"]}");
    }
    
    public HttpResponse login(String username, String pass, String jconf) throws Exception {
        String path = getUrl("security/session/login/sistem");
        HttpRequest httpRequest = new HttpRequest(path, HttpRequest.HttpMethod.POST, "application/json");
        httpRequest.addQueryParam("jconf", jconf).addQueryParam("correo", username).addQueryParam("pass", pass);
        HttpResponse response = HttpRequestManagement.send(httpRequest);
        JsonObject fromJson = CoreGlobal.gson.fromJson(response.getResponse(), JsonObject.class);
        // A response without a "token" field leaves the previously stored token in place.
        if (fromJson.has("token")) {
            token = fromJson.get("token").getAsString();
        }
        return response;
    }
    
    public HttpResponse loginAsAdmin() throws Exception {
        return login("ADMIN", "ADMIN_PASSWORD");
    }
    
    public String getToken(String username, String pass) throws Exception {
        // Logging in here also replaces the shared static token as a side effect.
        HttpResponse login = login(username, pass);
        JsonObject fromJson = CoreGlobal.gson.fromJson(login.getResponse(), JsonObject.class);
        if (!fromJson.has("token")) {
            // The failure message is read from error.sms in the response body.
            Assert.fail(fromJson.get("error").getAsJsonObject().get("sms").getAsString());
            return null;
        }
        return fromJson.get("token").getAsString();
    }
    
    public HttpRequest getAuthRequest(String path, String username, String pass, HttpRequest.HttpMethod method, String contentType) throws Exception {
        path = getUrl(path);
        HttpRequest httpRequest = new HttpRequest(path, method, contentType);
        httpRequest.addHeaderParam("Authorization", this.getToken(username, pass));
        return httpRequest;
    }
    
    public HttpRequest getAuthRequest(String path, String username, String pass, HttpRequest.HttpMethod method) throws Exception {
        path = getUrl(path);
        HttpRequest httpRequest = new HttpRequest(path, method, "application/json");
        httpRequest.addHeaderParam("Authorization", this.getToken(username, pass));
        return httpRequest;
    }

    // Metodo para que envie el token por defecto que sea seteado en el login.
    public HttpResponse send(HttpRequest httpRequest) throws Exception {
        // Before any login returns a token, the request is sent with no Authorization header.
        if (token != null) {
            httpRequest.addHeaderParam("Authorization", token);
        }
        return HttpRequestManagement.send(httpRequest);
    }
    
    public String getRestPath(Class clazz) throws Exception {
        // The class must carry @Path, and its value becomes the path under services.
        Path annotation = (Path) clazz.getAnnotation(Path.class);
        return getUrl(annotation.value());
    }
    
    public String getUrl(String path) throws Exception {
        return deploymentUrl.toURI().toString() + "services/" + path;
    }
    
}
