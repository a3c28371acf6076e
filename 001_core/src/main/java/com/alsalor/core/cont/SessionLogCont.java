/*
 * Persists the SessionLog audit record that accompanies each in-memory session. A record is
 * created when a session is generated, merged when its user or last use changes and when it is
 * destroyed, and deleted singly or in batches. em and findEx come from GenericCont.
 */
package com.alsalor.core.cont;

import com.alsalor.core.entities.SessionLog;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.tran.RemoveTran;
import com.alsalor.core.tran.RemoveTranList;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@LocalBean
public class SessionLogCont extends GenericCont<SessionLog> {


        
    private static final Logger logger = LoggerFactory.getLogger(SessionLogCont.class.getName());
    
    /**
     * Modifica el log de la session (Fecha de ultimo acceso)
     * @param sl session log
     * @return session log
     */
    public SessionLog update(SessionLog sl) {
        // The managed copy returned by merge is discarded and the caller's instance is returned,
        // so later edits to it need another update call.
        em.merge(sl);
        return sl;
    }
    
    /**
     * Genera un log de session
     * @param sd session data 
     * @return session log persistido
     */
    public SessionLog create(SessionData sd) throws Exception {
        SessionLog res = new SessionLog();
        res.setIp(sd.getIp());
        // Anonymous sessions get a log without user name or id.
        if(sd.getUser() != null) {
             res.setUser(sd.getUser().getName());
             res.setUserId(sd.getUser().getId());
        }
        // Creation time and last use share one instant.
        Date now = new Date();
        res.setGeneratedAt(now);
        res.setLastUse(now);
        em.persist(res);
        // Links the log back to the session so SessionManager can update it on each access and on
        // removal.
        sd.setSessionLog(res);
        return res;
    }
    
    public SessionLog remove(RemoveTran tran) throws Ex {
        SessionLog sessionLog = findEx(tran.getId());
        em.remove(sessionLog);
        return sessionLog;
    }
    
    public List<SessionLog> remove(RemoveTranList tran) throws Ex {
        List<Long> ids = tran.getIds();
        List<SessionLog> sessionLogs = new LinkedList<>();
        // Each id goes through the single remove, so processing stops at the first id that findEx
        // rejects.
        for (Long id : ids) {
            RemoveTran removeTran = new RemoveTran(id);
            sessionLogs.add(remove(removeTran));
        }
        return sessionLogs;
    }
    
}
