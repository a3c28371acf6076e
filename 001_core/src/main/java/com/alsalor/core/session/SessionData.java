/*
 * In-memory state of one session: its token, user, ip, last-use time and SessionLog row, plus a
 * thread-safe map for any other values.
 */
package com.alsalor.core.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Datos de una sesión en memoria (SessionManager): token, usuario, ip, último
 * uso, su registro y datos adicionales.
 */
public class SessionData {

    /**
     * The fields are package-private, so classes in this package can read and write them directly
     * as well as through the setters.
     */
    String token;
    SessionUser user;
    String ip;
    /**
     * A primitive long, so a new instance starts at 0 until it is set.
     */
    long lastUse;
    SessionLog sessionLog;
    /**
     * ConcurrentHashMap rejects null keys and null values, so putting null into data throws
     * NullPointerException.
     */
    Map<String, Object> data = new ConcurrentHashMap<>();

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public SessionUser getUser() {
        return user;
    }

    public void setUser(SessionUser user) {
        this.user = user;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getLastUse() {
        return lastUse;
    }

    public void setLastUse(long lastUse) {
        this.lastUse = lastUse;
    }

    public SessionLog getSessionLog() {
        return sessionLog;
    }

    public void setSessionLog(SessionLog sessionLog) {
        this.sessionLog = sessionLog;
    }

    /**
     * Returns the live map, not a copy. There is no setter, so callers change the extra data
     * through this map.
     */
    public Map<String, Object> getData() {
        return data;
    }

}
