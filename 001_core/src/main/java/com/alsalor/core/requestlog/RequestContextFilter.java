/*
 * Prepares the per-request RequestContext before resource matching. Preflight OPTIONS requests are
 * skipped. For any other request it initializes the context and stores the JAX-RS request context
 * in it. It then copies the optional "jconf" and "recaptchaToken" query parameters into context
 * attributes for later code such as GenericServ.genSms.
 */
package com.alsalor.core.requestlog;

import com.alsalor.core.extras.RequestContext;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.ext.Provider;

@Provider
@PreMatching
/**
 * Se encarga de incializar el contexto de request
 */
@Priority(1000)
public class RequestContextFilter implements ContainerRequestFilter {

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        
        // OPTIONS returns before initialize, so no context exists for preflight requests;
        // RequestLogFilterBefore skips OPTIONS the same way.
        if(requestContext.getMethod().equals("OPTIONS")) return;
            
        // initialize runs before any setter so that the setters write into this request's context.
        RequestContext.initialize();
        RequestContext.setContainerRequestContext(requestContext);

        String jconf = requestContext.getUriInfo().getQueryParameters().getFirst("jconf");
        if (jconf != null) {
            RequestContext.setAttribute("jconf", jconf);
        }

        String recaptchaToken = requestContext.getUriInfo().getQueryParameters().getFirst("recaptchaToken");
        if (recaptchaToken != null) {
            RequestContext.setAttribute("recaptchaToken", recaptchaToken);
        }
    }

}
