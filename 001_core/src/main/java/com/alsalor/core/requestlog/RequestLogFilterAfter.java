/*
 * Completes and saves the RequestLog that RequestLogFilterBefore left under the "auditServ"
 * attribute. It adds the response size, the elapsed milliseconds and the session log id, then
 * passes the log to RequestLogCont.create, which persists it asynchronously. Whether or not a log
 * was found, it ends by clearing RequestContext and SessionManager state for the request.
 */
package com.alsalor.core.requestlog;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.cont.SessionData;
import com.alsalor.core.cont.SessionManager;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.RequestContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;

public class RequestLogFilterAfter implements ContainerResponseFilter {

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
        RequestLog requestLog = (RequestLog) RequestContext.getAttribute("auditServ");
        RequestLogCont requestLogCont = CoreGlobal.injectEJB(RequestLogCont.class);
        if (requestLog != null) {
            // Elapsed time is now minus the Date captured in the before-filter, e.g. init 1000 and
            // end 1250 give 250 ms.
            long timeEnd = new Date().getTime();
            long timeInit = requestLog.getDatetime().getTime();
            requestLog.setSize(getSize(responseContext.getEntity()));
            requestLog.setTime(timeEnd - timeInit);

            SessionData sd = null;
            try {
                // A failed session lookup is logged, and the log is still saved, without a session
                // id.
                sd = SessionManager.getSessionData();
            } catch (Ex ex) {
                Logger.getLogger(RequestLogFilterAfter.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (sd != null && sd.getSessionLog() != null) {
                requestLog.setSessionId(sd.getSessionLog().getId());
            }

            requestLogCont.create(requestLog);
        }
        // Cleanup also runs when no log exists, e.g. for NotRequestLog resources or when request
        // storing is disabled.
        RequestContext.cleanup();
        SessionManager.cleanup();
    }

    /**
     * Only String and FileInputStream entities are measured; null or any other type gives 0. A
     * String counts its bytes in the platform default charset, so "ñ" is 2 under UTF-8. A file
     * stream reports its channel size; an IOException is logged and leaves 0.
     */
    public Long getSize(Object o) {
        Long size = 0l;
        if (o instanceof String) {
            size = new Long(((String) o).getBytes().length);
        } else if (o instanceof FileInputStream) {
            try {
                size = ((FileInputStream) o).getChannel().size();
            } catch (IOException ex) {
                Logger.getLogger(RequestLogFilterAfter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        return size;
    }
}
