/*
 * STAND-IN for the sign-in/security module of the larger system (not available here): a
 * permission listed in sistem.json's publicPermissions passes, any other needs a logged-in
 * session. Installed by StandInsListener (web-fragment.xml of this jar).
 */
package com.alsalor.security;

import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.security.SecurityManagerInterface;
import com.alsalor.core.session.SessionManager;

import java.util.Set;

public class SecurityStandIn implements SecurityManagerInterface {

    @Override
    public void testPermited(String permission) throws Ex {
        Set<String> publicPermissions = ServerConfigCont.readOrSave("sistem", SistemConfig.class, SistemConfig.DEFAULT).getPublicPermissions();
        if (publicPermissions == null || !publicPermissions.contains(permission)) {
            testLoggedIn();
        }
    }

    @Override
    public boolean isPermited(String permission) {
        try {
            testPermited(permission);
            return true;
        } catch (Ex ex) {
            return false;
        }
    }

    @Override
    public void testLoggedIn() throws Ex {
        SessionManager.testUserLoggedIn();
    }

}
