/*
 * Dynamic feature that attaches the request-log filters to each resource at priority
 * Priorities.AUTHENTICATION + 5000, which is 6000.
 */
package com.alsalor.core.log;

import javax.ws.rs.Priorities;
import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

@Provider
public class RequestLogFeature implements DynamicFeature {

    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {

        // A resource class marked NotRequestLog gets no before-filter, so no RequestLog is put in
        // the context and the after-filter only does cleanup.
        if (!resourceInfo.getResourceClass().isAnnotationPresent(NotRequestLog.class)) {
            context.register(RequestLogFilterBefore.class,
                    Priorities.AUTHENTICATION + 5000);
        }
        // The after-filter is always registered because it also clears the RequestContext and
        // SessionManager state of the request.
        context.register(RequestLogFilterAfter.class, Priorities.AUTHENTICATION + 5000);

    }

}
