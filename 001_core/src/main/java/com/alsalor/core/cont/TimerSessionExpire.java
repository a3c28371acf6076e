/*
 * Once a minute, removes sessions whose last use is older than the configured session duration.
 * The timer is non-persistent.
 */
package com.alsalor.core.cont;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.ex.Ex;

import java.io.IOException;
import java.util.Map;

import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Timer;

@Singleton
public class TimerSessionExpire {
    
    @Schedule(hour="*", minute="*/1", persistent = false)
    public void timeOut(Timer t) throws IOException, Ex {
        long currentTimeMillis = System.currentTimeMillis();
        // The duration is subtracted from milliseconds; for example, 1,800,000 gives a cutoff 30
        // minutes ago.
        long limit = currentTimeMillis - ServerConfigCont.read(CoreGlobal.SISTEM, SistemConfig.class).getSessionDuration();
        
        // Removing entries while iterating is allowed by ConcurrentHashMap.
        for (Map.Entry<String, SessionData> entry : SessionManager.getData().entrySet()) {            
            if(entry.getValue().getLastUse() < limit) {
                SessionManager.remove(entry.getValue().getToken());
            }
        }
    }
}
