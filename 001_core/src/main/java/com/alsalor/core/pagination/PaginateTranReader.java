/*
 * Supplies a PaginateTran for any JAX-RS resource parameter of that type, building it only from
 * the query string. The body stream and headers are never read.
 */
package com.alsalor.core.pagination;

import com.alsalor.core.ex.Ex;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

/**
 * PaginateTranReader es un MessageBodyReader que extrae los
 * atributos de paginación (pageSize y pageNumber) desde
 * los parámetros de la URI y los asigna a un objeto PaginateTran.
 *
 * Si no contiene el parámetro pageSize, se crea un PaginateTran normal.
 **/
@Provider
@Consumes("*/*")
public class PaginateTranReader implements MessageBodyReader<PaginateTran> {

    /**
     * Injected by the JAX-RS runtime; readFrom takes the query parameters of the current request
     * from it.
     */
    @Context
    private UriInfo uriInfo;

    @Override
    public boolean isReadable(Class<?> type,
                              Type genericType,
                              Annotation[] annotations,
                              MediaType mediaType) {

        // Accepts PaginateTran and its subclasses for any media type. Even so, readFrom always
        // returns a plain PaginateTran.
        return PaginateTran.class.isAssignableFrom(type);
    }

    @Override
    public PaginateTran readFrom(Class<PaginateTran> type,
                                 Type genericType,
                                 Annotation[] annotations,
                                 MediaType mediaType,
                                 MultivaluedMap<String, String> httpHeaders,
                                 InputStream entityStream)
            throws IOException, WebApplicationException {

        // Without pageSize, the object keeps the defaults from its constructor, and any pageNumber
        // in the query is ignored.
        PaginateTran paginateTran = new PaginateTran();
        MultivaluedMap<String, String> parameters = uriInfo.getQueryParameters();

        // Once pageSize is present, pageNumber is required. If it is missing, getFirst returns
        // null and Integer.valueOf(null) fails, which is reported as "pageNumber=null". For
        // example, ?pageSize=20&pageNumber=x sets pageSize to 20 and then throws Ex naming
        // pageNumber=x.
        if (parameters.containsKey("pageSize")) {
            String pageSizeStr = parameters.getFirst("pageSize");
            try {
                // Only whole numbers parse: "20" and "-5" pass, while "20.5" and "" raise the Ex
                // below.
                Integer pageSize = Integer.valueOf(pageSizeStr);
                paginateTran.setPageSize(pageSize);
            } catch (Exception e) {
                Ex.sneakyThrow(new Ex(
                        "El <b>pageSize</b> recibido no es del tipo Integer: pageSize="
                                + pageSizeStr));
            }
            String pageNumberStr = parameters.getFirst("pageNumber");
            try {
                Integer pageNumber = Integer.valueOf(pageNumberStr);
                paginateTran.setPageNumber(pageNumber);
            } catch (Exception e) {
                Ex.sneakyThrow(new Ex(
                        "El <b>pageNumber</b> recibido no es del tipo Integer: pageNumber="
                                + pageNumberStr));
            }
        }

        return paginateTran;
    }
}
