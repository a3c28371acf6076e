/*
 * Response filter that finishes and saves the RequestLog that RequestLogFilterBefore left in
 * RequestContext under "auditServ". It adds the response size, the elapsed time and the session id
 * before saving. It then clears the per-request RequestContext and SessionManager state, whether
 * or not a log was present.
 */
package com.alsalor.core.log;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.RequestContext;
import com.alsalor.core.session.SessionData;
import com.alsalor.core.session.SessionManager;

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
    public void filter(ContainerRequestContext requestContext,
            ContainerResponseContext responseContext)
            throws IOException {
        RequestLog requestLog = (RequestLog) RequestContext.getAttribute("auditServ");
        if (requestLog != null) {
            RequestLogCont requestLogCont = CoreGlobal.injectEJB(RequestLogCont.class);
            long timeEnd = new Date().getTime();
            long timeInit = requestLog.getDatetime().getTime();
            requestLog.setSize(getSize(responseContext.getEntity()));
            // Elapsed milliseconds from the datetime captured in the before-filter up to now; a
            // start of 1000 and an end of 1250 give 250.
            requestLog.setTime(timeEnd - timeInit);
            SessionData sd = null;
            // If the session data can't be read, the failure is logged and the entry is saved
            // without a session id.
            try {
                sd = SessionManager.getSessionData();
            } catch (Ex ex) {
                Logger.getLogger(RequestLogFilterAfter.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (sd != null && sd.getSessionLog() != null) {
                requestLog.setSessionId(sd.getSessionLog().getId());
            }
            requestLogCont.create(requestLog);            
        }
        
        RequestContext.cleanup();
        SessionManager.cleanup();
    }

    /**
     * Only String entities (bytes in the platform default charset) and FileInputStream entities
     * (whole channel size) are measured; any other entity, null included, gives 0. For example,
     * "héllo" gives 6 when UTF-8 is the default charset.
     */
    public Long getSize(Object o) {
        Long size = Long.valueOf(0);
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
