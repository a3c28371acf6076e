/*
 * Helpers around HTTP responses. They detect and unwrap gzip in Jersey client responses, and build
 * 200 OK JAX-RS responses whose entity is a JSON string. genSms builds the reply after an entity
 * operation from the text that GenericServ.smsStr returns. When a "jconf" request attribute is set
 * on the current thread, it adds a JSON rendering of the entity from JConfUtils.
 */
package com.alsalor.core.extras;

import com.alsalor.core.GenericServ;
import com.alsalor.core.MyName;
import com.alsalor.jconf.JConfUtils;
import com.google.gson.JsonElement;
import com.sun.jersey.api.client.ClientResponse;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.ws.rs.core.Response;

public class ResponseParser {

    public static boolean isGziped(ClientResponse response) {
        // Requires a Content-Encoding header whose value list contains an entry equal to "gzip".
        if (response.getHeaders().containsKey("Content-Encoding") && response.getHeaders().get("Content-Encoding").contains("gzip")) {
            return true;
        }
        return false;
    }

    public static void decodeResponseIfGziped(ClientResponse response) throws IOException {
        if (isGziped(response)) {
            // Skipping a stream that is already wrapped keeps a second call from wrapping it
            // again, which would read the gzip header from already inflated data.
            if (response.getEntityInputStream() instanceof GZIPInputStream) {
                // already wrapped
            } else {
                // The GZIPInputStream constructor reads the gzip header at once, so a body that is
                // not gzip throws IOException here.
                GZIPInputStream gzipInputStream = new GZIPInputStream(response.getEntityInputStream());
                response.setEntityInputStream(gzipInputStream);
            }
        }
    }

    public static Response genOk(JsonObject json) {
        return Response.status(Response.Status.OK).entity(json.toString()).build();
    }

    public static Response genOk(JsonElement json) {
        return Response.status(Response.Status.OK).entity(json.toString()).build();
    }

    public static Response genOk(String sms) {
        // Wraps plain text as an sms member, so genOk("saved") sends {"sms":"saved"}.
        return Response.status(Response.Status.OK).entity(ok(sms).build().toString()).build();
    }

    public static Response genOk(JsonObjectBuilder json) {
        return Response.status(Response.Status.OK).entity(json.build().toString()).build();
    }

    public static Response genOk(JsonArrayBuilder json) {
        return Response.status(Response.Status.OK).entity(json.build().toString()).build();
    }

    public static JsonObjectBuilder ok(String sms) {
        return Json.createObjectBuilder().add("sms", sms);
    }

    public static String genSms(MyName entity, Op op) throws Exception {
        JsonObjectBuilder jsonRes = Json.createObjectBuilder();
        // The "jconf" attribute must hold a String, which is passed with the entity to JConfUtils;
        // the result is added under "obj" before the "sms" key.
        if (RequestContext.getAttribute("jconf") != null) {
            String jconf = (String) RequestContext.getAttribute("jconf");
            JsonObjectBuilder objJconf = JConfUtils.genJson(entity, jconf);
            jsonRes.add("obj", objJconf);
        }
        String sms = GenericServ.smsStr(entity, op);
        jsonRes.add("sms", sms);
        // Returns the serialized object, shaped like {"obj":{...},"sms":"..."}, or just
        // {"sms":"..."} when no jconf attribute is set.
        return jsonRes.build().toString();
    }

}
