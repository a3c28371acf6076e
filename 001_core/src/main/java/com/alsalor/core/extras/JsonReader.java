/*
 * Reads the whole request body as UTF-8 text and wraps it in a Vert.x JsonObject, so resources can
 * take JSON bodies as that type.
 */
package com.alsalor.core.extras;

import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

@Provider
@Consumes({MediaType.APPLICATION_JSON})
public class JsonReader implements MessageBodyReader<JsonObject> {

    @Override
    public boolean isReadable(Class<?> type, Type type1, Annotation[] annotations, MediaType mt) {
        return type.equals(JsonObject.class);
    }

    @Override
    public JsonObject readFrom(Class<JsonObject> type, Type type1, Annotation[] annotations, MediaType mt, MultivaluedMap<String, String> mm, InputStream in) throws IOException, WebApplicationException {

        String json = "{}";
        // The \A delimiter makes the Scanner return the entire stream as one token, and closing
        // the Scanner also closes the input stream.
        try (Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // an empty body keeps the "{}" default
            if (s.useDelimiter("\\A").hasNext()) {
                json = s.next();
            }
        }

        // Body text that is not a JSON object makes the JsonObject constructor throw a decode
        // exception.
        return new JsonObject(json);
    }

}
