/*
 * STAND-IN for the maker's library "methodname" (com.alsalor.methodname), written from its callers
 * in 001_core.
 *
 * Gives a method a public name (MethodNameCont registers and invokes methods by it). It is also a
 * CDI interceptor binding: MethodNameInterceptor fires the MethodNameFire listeners around the
 * business methods of EJBs/CDI beans that carry it (static and private methods are not
 * intercepted).
 */
package com.alsalor.methodname;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.Nonbinding;
import javax.interceptor.InterceptorBinding;

@InterceptorBinding
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface MethodName {

    @Nonbinding
    String name() default "";

}
