/*
 * STAND-IN for the sign-in/security module of the larger system: binds the Authorization header
 * (the session token) of each request to the request's thread. Declared in web-fragment.xml.
 */
package com.alsalor.security;

import com.alsalor.core.session.SessionManager;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class AuthorizationFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        SessionManager.initialize(((HttpServletRequest) request).getHeader("Authorization"));
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }

}
