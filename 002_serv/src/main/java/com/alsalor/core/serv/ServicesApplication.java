package com.alsalor.core.serv;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * Recursos REST del servicio bajo services/.
 */
@ApplicationPath("services")
public class ServicesApplication extends Application {

}
