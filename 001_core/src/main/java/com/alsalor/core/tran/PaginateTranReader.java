/*
 * Builds a PaginateTran for any media type from the request URI's query parameters; the body
 * stream is never read. Paging values are parsed only when pageSize is present, and an unparsable
 * value is rethrown unchecked through Ex.sneakyThrow.
 */
package com.alsalor.core.tran;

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

@Provider
@Consumes(MediaType.WILDCARD)
public class PaginateTranReader implements MessageBodyReader<PaginateTran>{
   /**
    * Injected per request by the JAX-RS runtime; it is the only source of paging input.
    */
   @Context
   private UriInfo uriInfo;

   @Override
   public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
      return PaginateTran.class.isAssignableFrom(type);
   }

   @Override
   public PaginateTran readFrom(Class<PaginateTran> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
      PaginateTran paginateTran=new PaginateTran();
      MultivaluedMap<String, String> queryParameters = uriInfo.getQueryParameters();
      // Without pageSize, the PaginateTran is returned exactly as constructed.
      if (queryParameters.containsKey("pageSize")) {
         String pageSizeStr = queryParameters.getFirst("pageSize");
         try {
            Integer pageSize = Integer.valueOf(pageSizeStr);
            paginateTran.setPageSize(pageSize);
         } catch (Exception e) {
            Ex.sneakyThrow(new Ex("El <b>pageSize</b> recibido no es del tipo Integer: pageSize=" + pageSizeStr));
         }

         // pageNumber is read only inside this branch; if it is absent, getFirst gives null and
         // Integer.valueOf throws, so ?pageSize=20 alone fails with pageNumber=null.
         String pageNumberStr = queryParameters.getFirst("pageNumber");
         try {
            Integer pageNumber = Integer.valueOf(pageNumberStr);
            paginateTran.setPageNumber(pageNumber);
         } catch (Exception e) {
            Ex.sneakyThrow(new Ex("El <b>pageNumber</b> recibido no es del tipo Integer: pageNumber=" + pageNumberStr));
         }
         
         
      }
      return paginateTran;
   }
   
   
}
