/*
 * Pre-matching request filter that sets up the per-request RequestContext for every request except
 * OPTIONS. It stores the JAX-RS request context there and copies the jconf and recaptchaToken
 * query parameters in as attributes. The request-log filters keep their data in this same context,
 * and RequestLogFilterAfter clears it.
 */
package com.alsalor.core.log;

import com.alsalor.core.extras.RequestContext;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.ext.Provider;

@Provider
@PreMatching
@Priority(1000)
public class RequestContextFilter implements ContainerRequestFilter {

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // Preflight OPTIONS requests return before initialize, so they get no context and no
        // attributes.
        if(requestContext.getMethod().equals("OPTIONS")){
            return;
        }
        
        // Initialization has to come before the setters below, because they write into the context
        // it creates.
        RequestContext.initialize();
        RequestContext.setContainerRequestContext(requestContext);  
        
        // When the parameter repeats, only its first value is kept; when it is absent, no
        // attribute is set.
        String jconf = requestContext.getUriInfo().getQueryParameters().getFirst("jconf");
        if(jconf != null){
                RequestContext.setAttribute("jconf", jconf);
        }
        
        String recaptchaToken = requestContext.getUriInfo().getQueryParameters().getFirst("recaptchaToken");
        if(recaptchaToken != null){
                RequestContext.setAttribute("recaptchaToken", recaptchaToken);
        }
         
    }
}
