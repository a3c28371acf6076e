/*
 * Singleton EJB timer that fires every ten minutes and is not persisted across restarts. Each run
 * removes sessions whose lastUse is older than the configured sessionDuration, in milliseconds.
 * For example, with 1800000 and now at T, sessions last used before T-1800000 are removed.
 * Removing entries while iterating is allowed because the map is a ConcurrentHashMap.
 */
package com.alsalor.core.session;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.ex.Ex;

import java.io.IOException;
import java.util.Map;

import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Timer;

@Singleton
public class TimerSessionExpire {

    @Schedule(hour = "*", minute = "*/10", persistent = false)//every ten mins
    public void timeOut(Timer timer) throws IOException, Ex {
        long now = System.currentTimeMillis();
        long minTime = now - ServerConfigCont.readOrSave(CoreGlobal.SISTEM, SistemConfig.class, SistemConfig.DEFAULT).getSessionDuration();

        for (Map.Entry<String, SessionData> entrySet : SessionManager.getData().entrySet()) {
            if (entrySet.getValue().getLastUse() < minTime) {
                SessionManager.remove(entrySet.getValue().getToken());
            }
        }

    }

}
