/*
 * Installs the STAND-INS of the services of the larger system (sign-in/security and classinfo)
 * when the war starts; declared in web-fragment.xml of this jar.
 */
package com.alsalor.security;

import com.alsalor.classinfo.ClassInfoStandIn;
import com.alsalor.core.VertxUtil;
import com.alsalor.core.security.SecurityM;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class StandInsListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        SecurityM.smi = new SecurityStandIn();
        new ClassInfoStandIn().register(VertxUtil.initVertx());
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }

}
