/*
 * STAND-IN for the login of the sign-in/security module of the larger system: any non-empty user
 * and password open a session (SessionManager.generateSession) answered through JConfUtils.
 * There is no user store here; the user id is derived from the user name.
 */
package com.alsalor.security;

import com.alsalor.core.ex.Ex;
import com.alsalor.core.session.SessionManager;
import com.alsalor.core.session.SessionUser;
import com.alsalor.jconf.JConfUtils;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("security/session/login/sistem")
public class LoginStandIn {

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String login(@QueryParam("correo") String correo, @QueryParam("pass") String pass,
            @QueryParam("jconf") String jconf) throws Exception {
        if (correo == null || correo.trim().isEmpty() || pass == null || pass.isEmpty()) {
            throw new Ex("Debe ingresar el correo y la contraseña");
        }
        Long id = (long) correo.hashCode() & 0xffffffffL;
        SessionUser user = new SessionUser() {
            @Override
            public String getName() {
                return correo;
            }

            @Override
            public Long getId() {
                return id;
            }
        };
        return JConfUtils.gen(SessionManager.generateSession(user), jconf);
    }

}
