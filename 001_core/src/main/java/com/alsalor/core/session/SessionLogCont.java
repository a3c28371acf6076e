/*
 * Stateless EJB that keeps SessionLog rows through the inherited entity manager em. It creates a
 * row from a live SessionData, updates a row by merge, and deletes rows singly or by a list of
 * ids.
 */
package com.alsalor.core.session;

import com.alsalor.core.GenericCont;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.core.logicalremove.RemoveTranList;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

@Stateless
@LocalBean
public class SessionLogCont extends GenericCont<SessionLog> {

    private static final Logger logger = Logger.getLogger(SessionLogCont.class.getName());

    /**
     * The managed copy returned by merge is discarded, so the caller keeps working with the same
     * instance it passed in.
     */
    public SessionLog update(SessionLog sessionLog) {
        em.merge(sessionLog);
        return sessionLog;
    }

    /**
     * User name and id are filled in only when the session already has a user. generatedAt and
     * lastUse share one Date. The log is attached to sessionData so SessionManager can update it
     * later.
     */
    public SessionLog create(SessionData sessionData) throws Exception {
        SessionLog sessionLog = new SessionLog();

        sessionLog.setIp(sessionData.getIp());
        if (sessionData.getUser() != null) {
            sessionLog.setUser(sessionData.getUser().getName());
            sessionLog.setUserId(sessionData.getUser().getId());
        }

        Date now = new Date();
        sessionLog.setGeneratedAt(now);
        sessionLog.setLastUse(now);
        em.persist(sessionLog);
        sessionData.setSessionLog(sessionLog);
        return sessionLog;
    }

    public SessionLog remove(RemoveTran tran) throws Ex {
        SessionLog sessionLog = findEx(tran.getId());
        em.remove(sessionLog);
        return sessionLog;
    }

    public List<SessionLog> remove(RemoveTranList tran) throws Ex {
        List<Long> ids = tran.getIds();
        List<SessionLog> sessionLogs = new LinkedList<>();
        // Ids are removed one at a time in list order, reusing the single-id remove. An exception
        // for one id stops the loop.
        for (Long id : ids) {
            RemoveTran removeTran = new RemoveTran(id);
            sessionLogs.add(remove(removeTran));
        }
        return sessionLogs;
    }

}
