/*
 * Sortable listener that receives an invocation's interceptor context, so it can act around that
 * call.
 */
package com.alsalor.core.methodname;

import com.alsalor.core.listeners.GenericListenerSortable;

import javax.interceptor.InvocationContext;

public interface MethodInvokeListener extends GenericListenerSortable {
    void aroundInvoke(InvocationContext ic) throws Exception;
}
