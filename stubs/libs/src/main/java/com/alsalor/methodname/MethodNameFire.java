/*
 * STAND-IN for the maker's library "methodname" (com.alsalor.methodname), written from its callers
 * in 001_core.
 *
 * Registry of the listeners run around @MethodName methods. The core only registers them
 * (InitCore); MethodNameInterceptor fires them: fireBefore before the method, fireAfter after it
 * returns normally (not when it throws). Each list is kept sorted by ascending priority.
 */
package com.alsalor.methodname;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.aspectj.lang.JoinPoint;

public final class MethodNameFire {

    private static final List<MethodNameListenerImp> BEFORE = new CopyOnWriteArrayList<>();
    private static final List<MethodNameListenerImp> AFTER = new CopyOnWriteArrayList<>();

    private MethodNameFire() {
    }

    public static void addMethodNameListenersBefore(MethodNameListenerImp listener) {
        add(BEFORE, listener);
    }

    public static void addMethodNameListenersAfter(MethodNameListenerImp listener) {
        add(AFTER, listener);
    }

    public static void fireBefore(MethodName methodName, JoinPoint joinPoint) throws Exception {
        for (MethodNameListenerImp l : BEFORE) {
            l.onMethodInvokeBefore(methodName, joinPoint);
        }
    }

    public static void fireAfter(MethodName methodName, Object res, JoinPoint joinPoint) throws Exception {
        for (MethodNameListenerImp l : AFTER) {
            l.onMethodInvokeAfter(methodName, res, joinPoint);
        }
    }

    private static synchronized void add(List<MethodNameListenerImp> list, MethodNameListenerImp listener) {
        if (listener == null || list.contains(listener)) {
            return;
        }
        List<MethodNameListenerImp> sorted = new ArrayList<>(list);
        sorted.add(listener);
        Collections.sort(sorted);
        list.clear();
        list.addAll(sorted);
    }

}
