/*
 * Turns a JSON request body into a GenericTranList of long ids. It accepts a bare array, a single
 * primitive, or an object with an "id" or "ids" member. The id list is created empty before
 * parsing, so each return hands back a list, empty when nothing converts. Elements that fail to
 * convert are skipped silently instead of failing the request.
 */
package com.alsalor.core.extras;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.GenericTranList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.LinkedList;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

@Provider
@Consumes({MediaType.APPLICATION_JSON})
public class GenericTranListReader implements MessageBodyReader<GenericTranList> {

    @Override
    public boolean isReadable(Class<?> type, Type type1, Annotation[] annotations, MediaType mt) {
        // An exact class match, so subclasses of GenericTranList are not handled by this reader.
        return type.equals(GenericTranList.class);
    }

    @Override
    public GenericTranList readFrom(Class<GenericTranList> type, Type type1, Annotation[] annotations, MediaType mt, MultivaluedMap<String, String> mm, InputStream in) throws IOException, WebApplicationException {
        GenericTranList res = new GenericTranList();
        res.setIds(new LinkedList<>());
        JsonElement loadGson = CoreGlobal.loadGson(in, JsonElement.class);
        // A null parse result yields the empty list instead of an error.
        if (loadGson == null) {
            return res;
        }
        if (loadGson.isJsonArray()) {
            JsonArray asJsonArray = loadGson.getAsJsonArray();
            for (int i = 0; i < asJsonArray.size(); i++) {
                try {
                    // Entries that getAsLong cannot convert are dropped; for example [1, "2", {}]
                    // gives [1, 2], since a numeric string parses but an object throws.
                    long id = asJsonArray.get(i).getAsLong();
                    res.getIds().add(id);
                } catch (Exception e) {
                }
            }
            return res;
        }

        if (loadGson.isJsonPrimitive()) {
            try {
                long id = loadGson.getAsLong();
                res.getIds().add(id);
            } catch (Exception e) {
            }
            return res;
        }
        if (loadGson.isJsonObject()) {
            // "id" is checked first, so an object carrying both keys yields only the single id.
            if (loadGson.getAsJsonObject().has("id")) {
                try {
                    long id = loadGson.getAsJsonObject().get("id").getAsLong();
                    res.getIds().add(id);
                } catch (Exception e) {
                }
            } else if (loadGson.getAsJsonObject().has("ids")) {
                JsonArray asJsonArray = loadGson.getAsJsonObject().get("ids").getAsJsonArray();
                for (int i = 0; i < asJsonArray.size(); i++) {
                    try {
                        long id = asJsonArray.get(i).getAsLong();
                        res.getIds().add(id);
                    } catch (Exception e) {
                    }
                }
                return res;
            }

        }

        // JSON null, or an object with neither key, ends here with the empty list.
        return res;
    }

}
