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
        RequestLog ascl = (RequestLog) RequestContext.getAttribute("auditServ");
        RequestLogCont ascCont = CoreGlobal.injectEJB(RequestLogCont.class);
        if (ascl != null) {
            long timeEnd = new Date().getTime();
            long timeInit = ascl.getDatetime().getTime();
            ascl.setSize(getSize(responseContext.getEntity()));
            ascl.setTime(timeEnd - timeInit);

            SessionData sd = null;
            try {
                sd = SessionManager.getSessionData();
            } catch (Ex ex) {
                Logger.getLogger(RequestLogFilterAfter.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (sd != null && sd.getSessionLog() != null) {
                ascl.setSessionId(sd.getSessionLog().getId());
            }

            ascCont.create(ascl);
        }
        RequestContext.cleanup();
        SessionManager.cleanup();
    }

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
