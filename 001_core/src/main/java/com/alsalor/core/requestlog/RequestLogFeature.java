/*
 * Binds the request-log filters to each resource method at priority 6000. The before-filter is
 * left out for resource classes marked NotRequestLog.
 */
package com.alsalor.core.requestlog;

import com.alsalor.core.NotRequestLog;

import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

@Provider
public class RequestLogFeature implements DynamicFeature {

    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
        if (!resourceInfo.getResourceClass().isAnnotationPresent(NotRequestLog.class)) {
            context.register(RequestLogFilterBefore.class, 6000);
        }
        // The after-filter is registered for every resource because it also clears RequestContext
        // and SessionManager state.
        context.register(RequestLogFilterAfter.class, 6000);
    }
}
