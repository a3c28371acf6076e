/*
 * Keeps sessions in memory, keyed by a random token, in a static concurrent map. The token of the
 * current request is held per thread: initialize binds it, cleanup clears it, and generateSession
 * binds the new one. Every lookup through get refreshes lastUse and, when the session has a
 * SessionLog, writes that time through SessionLogCont. TimerSessionExpire walks getData and
 * removes sessions that have been idle too long.
 */
package com.alsalor.core.session;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.RequestContext;
import com.alsalor.core.log.RequestLog;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

    private static SecureRandom random = new SecureRandom();
    private static Map<String, SessionData> data = new ConcurrentHashMap<>();
    /**
     * Gives getSessionData and getUser the token of the request handled by this thread.
     */
    private static ThreadLocal<String> threadToken = new ThreadLocal<>();

    public static void initialize(String token) {
        threadToken.set(token);
    }

    public static void cleanup() {
        // Sets the value to null rather than removing it. Without this, a pooled thread would
        // still carry the previous request's token.
        threadToken.set(null);
    }

    /**
     * Throws Ex with EX_NOT_LOGEATED when there is no token on the thread, the token is unknown,
     * or the session has no user.
     */
    public static SessionUser testUserLoggedIn() throws Ex {
        SessionData sd = getSessionData();
        if (sd == null || sd.getUser() == null) {
            throw new Ex(Ex.EX_NOT_LOGEATED, "Debes iniciar Sessión");
        }
        return sd.getUser();
    }

    public static SessionUser getUser() {
        // Converts the not-logged-in Ex into a null result, so callers must check for null.
        SessionUser sessionUser = null;
        try {
            sessionUser = testUserLoggedIn();
        } catch (Ex ex) {
            // sin sesión o sin usuario: se devuelve null
        }
        return sessionUser;
    }

    public static Long getUserId() {
        SessionUser user = getUser();
        return user == null ? null : user.getId();
    }

    public static SessionData getSessionData() throws Ex {
        // Goes through get, so even a simple check refreshes lastUse and may write the session
        // log.
        if (threadToken.get() != null) {
            return get(threadToken.get());
        }
        return null;
    }

    public static String nextSessionId() {
        // 130 random bits printed in base 32 give at most 26 characters, drawn from the digits 0-9
        // and the letters A to V after upper-casing.
        return new BigInteger(130, random).toString(32).toUpperCase();
    }

    public static SessionData generateSession() throws Exception {

        String token = nextSessionId();

        // Keeps drawing until the token is not already a key in the map.
        while (data.get(token) != null) {
            token = nextSessionId();
        }

        SessionData sessionData = new SessionData();

        sessionData.setLastUse(System.currentTimeMillis());

        // The IP is recorded only when the request context holds an "auditServ" entry.
        RequestLog auditServ = (RequestLog) RequestContext.getAttribute("auditServ");
        if (auditServ != null) {
            sessionData.setIp(auditServ.getRemoteAddr());
        }

        sessionData.setToken(token);

        // The session is stored before the log is written. If create throws, the entry stays in
        // the map but the token is not bound to the thread.
        data.put(token, sessionData);

        SistemConfig sistemConfig = ServerConfigCont.readOrSave(CoreGlobal.SISTEM, SistemConfig.class, SistemConfig.DEFAULT);

        if (sistemConfig.isStoreSessionLog()) {
            SessionLogCont sessionLogCont = CoreGlobal.injectEJB(SessionLogCont.class);
            sessionLogCont.create(sessionData);
        }

        // Binds the new token to this thread so later calls in the same request find the session.
        threadToken.set(token);

        return sessionData;
    }

    public static SessionData generateSession(SessionUser sessionUser) throws Exception {

        SessionData sessionData = generateSession();
        // generateSession has already created any SessionLog without a user, so the user name and
        // id are written to that row here.
        sessionData.setUser(sessionUser);
        if (sessionData.getSessionLog() != null && sessionUser != null) {
            sessionData.getSessionLog().setUser(sessionUser.getName());
            sessionData.getSessionLog().setUserId(sessionUser.getId());
            CoreGlobal.injectEJB(SessionLogCont.class).update(sessionData.getSessionLog());
        }

        return sessionData;
    }

    public static SessionData generateSession(SessionUser sessionUser, String jwt) throws Exception {

        SessionData sessionData = generateSession(sessionUser);
        // Stores the token under the "jwt" key in the session's own data map.
        sessionData.getData().put("jwt", jwt);

        return sessionData;
    }

    public static SessionData get(String token) throws Ex {

        if (token == null) {
            return null;
        }

        // A null or unknown token yields null. A found session gets lastUse set to the current
        // milliseconds, and its log is merged with the same time.
        SessionData sessionData = data.get(token);

        if (sessionData != null) {
            sessionData.lastUse = System.currentTimeMillis();

            if (sessionData.getSessionLog() != null) {
                sessionData.getSessionLog().setLastUse(new Date(sessionData.lastUse));
                SessionLogCont sessionLogCont = CoreGlobal.injectEJB(SessionLogCont.class);
                sessionLogCont.update(sessionData.getSessionLog());
            }
        }

        return sessionData;
    }

    public static SessionData remove(String token) {
        // A null token makes ConcurrentHashMap throw NullPointerException. Otherwise, an existing
        // log gets destroyedAt before the entry is removed, and an unknown token returns null.
        SessionData sessionData = data.get(token);

        if (sessionData != null && sessionData.getSessionLog() != null) {
            sessionData.getSessionLog().setDestroyedAt(new Date());
            SessionLogCont sessionLogCont = CoreGlobal.injectEJB(SessionLogCont.class);
            sessionLogCont.update(sessionData.getSessionLog());
        }

        return data.remove(token);
    }

    /**
     * @return the data
     */
    public static Map<String, SessionData> getData() {
        // Returns the live map, not a copy. TimerSessionExpire iterates it and removes entries
        // through remove.
        return data;
    }

}
