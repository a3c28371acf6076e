/*
 * STAND-IN for the maker's library "methodname" (com.alsalor.methodname), written from its callers
 * in 001_core.
 *
 * Base for listeners called before and after a @MethodName method runs (see MethodNameFire).
 * Listeners are kept in ascending priority (lower first); both callbacks do nothing by default.
 */
package com.alsalor.methodname;

import org.aspectj.lang.JoinPoint;

public class MethodNameListenerImp implements Comparable<MethodNameListenerImp> {

    private int priority = 0;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void onMethodInvokeBefore(MethodName methodName, JoinPoint joinPoint) throws Exception {
    }

    public void onMethodInvokeAfter(MethodName methodName, Object res, JoinPoint joinPoint) throws Exception {
    }

    @Override
    public int compareTo(MethodNameListenerImp o) {
        return Integer.compare(priority, o.priority);
    }

}
