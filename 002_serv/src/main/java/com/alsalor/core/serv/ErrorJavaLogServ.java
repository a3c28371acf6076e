/*
 * Serves the stored Java error log under logs/errorlog. It reads entries by id or by a filter
 * query, removes a batch of entries, and offers a generror endpoint that returns whatever the
 * controller's genError gives. Reads and removals each check their own permission before calling
 * the injected ErrorJavaLogCont, and JConfUtils renders results according to the jconf parameter.
 * The class carries the NotRequestLog marker, as the request log resource does.
 */
package com.alsalor.core.serv;

import com.alsalor.core.GenericServ;
import com.alsalor.core.ex.ErrorJavaLogCont;
import com.alsalor.core.log.ErrorJavaLog;
import com.alsalor.core.log.NotRequestLog;
import com.alsalor.core.logicalremove.RemoveTranList;
import com.alsalor.core.security.SecurityM;
import com.alsalor.jconf.JConfUtils;

import java.lang.reflect.InvocationTargetException;

import javax.ejb.EJB;
import javax.enterprise.context.RequestScoped;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import ru.savvy.jpafilterbuilder.alsalor.FilterC;

@RequestScoped
@javax.ws.rs.Path("logs/errorlog")
@NotRequestLog
public class ErrorJavaLogServ extends GenericServ {

    @EJB
    ErrorJavaLogCont errorJavaLogCont;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String get(
            @QueryParam("jconf") String jconf,
            @QueryParam("query") String query,
            @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        SecurityM.testPermited("CORE_ERROR_JAVA_LOG_LIST");
        String res;
        // An id takes precedence: when present, query is ignored and only that single entity is
        // rendered.
        if (id != null) {
            res = JConfUtils.gen(errorJavaLogCont.find(id), jconf);
        } else {
            FilterC filterC = new FilterC(query, ErrorJavaLog.class);
            // The pagination of the parsed filter decides the shape of the result: with pagination
            // the paged query is used, otherwise the plain query result.
            if (filterC.getPagination() != null) {
                res = JConfUtils.gen(errorJavaLogCont.queryPaginate(filterC), jconf);
            } else {
                res = JConfUtils.gen(errorJavaLogCont.query(filterC), jconf);
            }
        }
        return res;
    }

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public String remove(RemoveTranList removeTran) throws Exception {
        SecurityM.testPermited("CORE_ERROR_JAVA_LOG_REM");

        // The whole RemoveTranList goes to the controller in one call, and the fixed message
        // returned does not depend on how many entries were removed.
        errorJavaLogCont.remove(removeTran);

        return genSms("Se realizaron las eliminaciones correctamente");
    }

    @GET
    @javax.ws.rs.Path("/generror")
    @Produces(MediaType.APPLICATION_JSON)
    public Integer genError() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        return errorJavaLogCont.genError();
    }

}
