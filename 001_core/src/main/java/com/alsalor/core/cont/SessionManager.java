/*
 * Keeps every live session in a static map keyed by a random token and binds the current request's
 * token to the thread through initialize and cleanup. This lets getSessionData and the user
 * helpers find the session without parameters. generateSession creates and registers a session,
 * records a SessionLog and binds the thread. get refreshes last use and mirrors it to the log, and
 * remove stamps the log's destruction time. TimerSessionExpire walks getData to evict idle
 * sessions.
 */
package com.alsalor.core.cont;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.entities.SessionUser;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.RequestContext;
import com.alsalor.core.requestlog.RequestLog;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {
    
    
    private static SecureRandom random = new SecureRandom();

    /**
     * The live map itself, shared across threads and handed out by getData.
     */
    private static Map<String, SessionData> data = new ConcurrentHashMap();
    
    /**
     * Pooled threads keep this value between requests unless cleanup is called.
     */
    private static ThreadLocal<String> threadToken = new ThreadLocal<>();
    
    public static void initialize(String token) {
        threadToken.set(token);
    }
    
    public static void cleanup() {
        threadToken.set(null);
    }
    
    
    /**
     * Throws EX_NOT_LOGEATED when no token is bound, the token is unknown, or the session has no
     * user.
     */
    public static SessionUser testUserLoggedIn() throws Ex {
        SessionData sd = getSessionData();
        if(sd == null || sd.getUser() == null) {
            throw new Ex(Ex.EX_NOT_LOGEATED, "Debes iniciar Sessión");
        }
        return sd.getUser();
    }
    
    public static SessionUser getUser() {
        // Any Ex from get, such as an address mismatch, becomes null, although get has already
        // removed the session by then.
        try {
            SessionData sd = getSessionData();
            return sd == null ? null : sd.getUser();
        } catch (Ex ex) {
            return null;
        }
    }
    
    public static Long getUserId() {
        SessionUser user = getUser();
        return user == null ? null : user.getId();
    }
    
    
    public static SessionData getSessionData() throws Ex {
        if(threadToken.get() != null) {
            return SessionManager.get(threadToken.get());
        }
        return null;
    }
    
    public static String nextSessionId() {
        // Draws 130 random bits and renders them in base 32, which gives at most 26 characters,
        // then uppercases them.
        return new BigInteger(130, random).toString(32).toUpperCase();
    }
    
    public static SessionData generateSession() throws Exception {
        String token = nextSessionId();
        // Redraws until the token is not in use.
        while(data.get(token) != null) {
            token = nextSessionId();
        }
        SessionData sessionData = new SessionData();
        sessionData.setLastUse(System.currentTimeMillis());
        RequestLog requestLog = (RequestLog) RequestContext.getAttribute("auditServ");
        // Without a request log the session has a null IP, so the first later lookup made with a
        // request log will not match and removes it.
        if(requestLog != null) {
            sessionData.setIp(requestLog.getRemoteAddr());
        }
        sessionData.setToken(token);
        data.put(token, sessionData);
        
        SessionLogCont sessionLogCont = CoreGlobal.injectEJB(SessionLogCont.class);
        sessionLogCont.create(sessionData);
        
        // Binds the new token so the rest of this request resolves to the new session.
        threadToken.set(token);
        return sessionData;
    }
    
    public static SessionData generateSession(SessionUser user) throws Exception {
        SessionData sd = generateSession();
        sd.setUser(user);
        // The log was persisted before the user was known, so the user fields are merged
        // afterwards.
        if(sd.getSessionLog() != null && user != null) {
            sd.getSessionLog().setUser(user.getName());
            sd.getSessionLog().setUserId(user.getId());
            CoreGlobal.injectEJB(SessionLogCont.class).update(sd.getSessionLog());
        }
        return sd;
    }
    
    public static SessionData get(String token) throws Ex {
        if(token == null) {
            return null;
        }
        
        SessionData sd = data.get(token);
        if(sd != null) {
            RequestLog requestLog = (RequestLog) RequestContext.getAttribute("auditServ");
            // A request from a different remote address removes the session and throws
            // EX_SESSION_EXPIRED.
            if(requestLog != null && !requestLog.getRemoteAddr().equals(sd.getIp())) {
                remove(sd.getToken());
                throw new Ex(Ex.EX_SESSION_EXPIRED, "La session ha expirado", false);
            }
            // The expiry timer compares against this timestamp.
            sd.lastUse = System.currentTimeMillis();
            
            if(sd.getSessionLog() != null) {
                sd.getSessionLog().setLastUse(new Date(sd.lastUse));
                SessionLogCont sessionLogCont = CoreGlobal.injectEJB(SessionLogCont.class);
                sessionLogCont.update(sd.getSessionLog());
            }
        }
        return sd;
    }
    
    public static SessionData remove(String token) {
        SessionData sd = data.get(token);
        if(sd != null && sd.getSessionLog() != null) {
            // The log gets its destruction time before the map entry goes; the removed session, or
            // null, is returned.
            sd.getSessionLog().setDestroyedAt(new Date());
            SessionLogCont sessionLogCont = CoreGlobal.injectEJB(SessionLogCont.class);
            sessionLogCont.update(sd.getSessionLog());
        }
        
        return data.remove(token);
    }

    public static Map<String, SessionData> getData() {
        return data;
    }
    
}
