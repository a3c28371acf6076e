/*
 * Builds a RemoveTranList from the request's query parameters instead of its body, gathering every
 * value of "id" and then of "ids" into one id list. It accepts any media type, and the body stream
 * is never read. The query parameters come from the injected UriInfo.
 */
package com.alsalor.core.extras;

import com.alsalor.core.logicalremove.RemoveTranList;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

/**
 * Lee los id de la transacci&oacute;n de los par&aacute;metros de consulta id e
 * ids
 *
 *
 */
@Provider
@Consumes({"*/*"})
public class RemoveTranListReader implements MessageBodyReader<RemoveTranList> {

    // Injected by the JAX-RS runtime, and readFrom depends on it being set before it runs.
    @Context
    private UriInfo uriInfo;

    @Override
    public boolean isReadable(Class<?> type, Type type1, Annotation[] annotations, MediaType mt) {
        return type.equals(RemoveTranList.class);
    }

    @Override
    public RemoveTranList readFrom(Class<RemoveTranList> type, Type type1, Annotation[] annotations, MediaType mt, MultivaluedMap<String, String> mm, InputStream in) throws IOException, WebApplicationException {
        RemoveTranList res = new RemoveTranList();
        res.setIds(new LinkedList<>());

        MultivaluedMap<String, String> params = uriInfo.getQueryParameters();

        // Repeated parameters are all kept in order, so ?id=3&id=5&ids=7 gives [3, 5, 7].
        if (params.get("id")!=null) {

            List<String> idList = params.get("id");
            for (String idStr: idList) {
                // A value that is not a plain long, such as "abc" or "1,2", makes Long.parseLong
                // throw NumberFormatException out of readFrom.
                Long id = Long.parseLong(idStr);
                res.getIds().add(id);
            }
            
        }

        if (params.get("ids")!=null) {
            List<String> idList = params.get("ids");
            for (String idStr: idList) {
                Long id = Long.parseLong(idStr);
                res.getIds().add(id);
            }
            return res;
        }

        return res;
    }

}
