/*
 * Serves the stored request log under logs/requestlog with the same shape as the error log
 * resource. It offers a permission-checked read by id or by filter query, and a permission-checked
 * batch removal through the injected RequestLogCont. Results are rendered with JConfUtils using
 * the caller's jconf. Removal answers with a fixed success message through genSms from
 * GenericServ.
 */
package com.alsalor.core.serv;

import com.alsalor.core.GenericServ;
import com.alsalor.core.log.NotRequestLog;
import com.alsalor.core.log.RequestLog;
import com.alsalor.core.log.RequestLogCont;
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
@javax.ws.rs.Path("logs/requestlog")
@NotRequestLog
public class RequestLogServ extends GenericServ {

    @EJB
    RequestLogCont requestLogCont;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String get(
            @QueryParam("jconf") String jconf,
            @QueryParam("query") String query,
            @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        SecurityM.testPermited("CORE_REQUEST_LOG_LIST");
        String res;
        // An id skips filtering entirely. Otherwise the query text is parsed into a FilterC over
        // RequestLog, and pagination in that filter chooses queryPaginate over query.
        if (id != null) {
            res = JConfUtils.gen(requestLogCont.find(id), jconf);
        } else {
            FilterC filterC = new FilterC(query, RequestLog.class);
            if (filterC.getPagination() != null) {
                res = JConfUtils.gen(requestLogCont.queryPaginate(filterC), jconf);
            } else {
                res = JConfUtils.gen(requestLogCont.query(filterC), jconf);
            }
        }
        return res;
    }

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public String remove(RemoveTranList removeTran) throws Exception {
        SecurityM.testPermited("CORE_REQUEST_LOG_REM");

        // The batch is handed over whole, so a failure thrown by the controller propagates before
        // any success message is built.
        requestLogCont.remove(removeTran);

        return genSms("Se realizaron las eliminaciones correctamente");
    }
}
