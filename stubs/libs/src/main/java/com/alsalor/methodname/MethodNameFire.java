/*
 * STAND-IN for the maker's library "methodname" (com.alsalor.methodname), written from its callers
 * in 001_core.
 *
 * Registry of the listeners to run before and after @MethodName methods, kept sorted by ascending
 * priority. The maker's library fires them by weaving the annotated methods; this build has no
 * such weaving and nothing in the program reads what they record, so they are only registered.
 */
package com.alsalor.methodname;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    private static synchronized void add(List<MethodNameListenerImp> list, MethodNameListenerImp listener) {
        if (!list.contains(listener)) {
            list.add(listener);
            list.sort(null);
        }
    }

}
