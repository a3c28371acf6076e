/*
 * STAND-IN for the maker's library "methodname" (com.alsalor.methodname), written from its callers
 * in 001_core.
 *
 * The listeners take an AspectJ JoinPoint, so the maker's library wove the firing around
 * @MethodName methods; this build has no weaver, so a CDI interceptor (enabled for the whole
 * application by @Priority) fires MethodNameFire around the intercepted business methods instead.
 */
package com.alsalor.methodname;

import java.io.Serializable;
import java.lang.reflect.Method;

import javax.annotation.Priority;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

@MethodName
@Interceptor
@Priority(Interceptor.Priority.LIBRARY_BEFORE)
public class MethodNameInterceptor implements Serializable {

    private static final long serialVersionUID = 1L;

    @AroundInvoke
    public Object aroundInvoke(InvocationContext ctx) throws Exception {
        MethodName methodName = find(ctx);
        if (methodName == null || methodName.name().isEmpty()) {
            return ctx.proceed();
        }
        MethodNameFire.fireBefore(methodName, null);
        Object res = ctx.proceed();
        MethodNameFire.fireAfter(methodName, res, null);
        return res;
    }

    /** The annotation of the called method, looked up also on the target's overriding method. */
    private static MethodName find(InvocationContext ctx) {
        Method m = ctx.getMethod();
        if (m == null) {
            return null;
        }
        MethodName res = m.getAnnotation(MethodName.class);
        if (res != null || ctx.getTarget() == null) {
            return res;
        }
        for (Class<?> k = ctx.getTarget().getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            try {
                res = k.getDeclaredMethod(m.getName(), m.getParameterTypes()).getAnnotation(MethodName.class);
                if (res != null) {
                    return res;
                }
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

}
