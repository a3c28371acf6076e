/*
 * Saves a sistem config with a 60000 ms session duration under a fresh app name. It then runs one
 * timer pass directly and checks which sessions SessionManager still holds. tearDown deletes that
 * app folder, clears the config cache and calls SessionManager.cleanup.
 */
package com.alsalor.core.session;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * El timer quita las sesiones sin uso por más de sessionDuration.
 */
public class TimerSessionExpireTest {

    @BeforeClass
    public static void setUp() throws Exception {
        CoreGlobal.vars.APP_NAME = "session-test-" + System.nanoTime();
        // Drops any cached config before the new one is saved.
        ServerConfigCont.cacheClean();
        SistemConfig config = new SistemConfig();
        config.setSessionDuration(60000L);
        config.setStoreSessionLog(false);
        ServerConfigCont.save("sistem", (Object) config);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        org.apache.commons.io.FileUtils.deleteDirectory(new File(ServerConfigCont.appFolder()));
        ServerConfigCont.cacheClean();
        SessionManager.cleanup();
    }

    @Test
    public void timeOut_removesOnlyIdleSessions() throws Exception {
        SessionData idle = SessionManager.generateSession();
        // Last used 120000 ms ago, twice the 60000 ms duration, so it counts as idle.
        idle.setLastUse(System.currentTimeMillis() - 120000L);
        // Created just now, so its idle time is far below the duration.
        SessionData active = SessionManager.generateSession();

        // The timer method is called directly with a null argument, so no container timer is
        // needed.
        new TimerSessionExpire().timeOut(null);

        assertNull(SessionManager.get(idle.getToken()));
        assertNotNull(SessionManager.get(active.getToken()));
    }
}
