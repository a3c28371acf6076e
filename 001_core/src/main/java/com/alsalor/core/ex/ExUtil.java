/*
 * Builds a short trace text: the message (or empty) on the first line, then one line per stack
 * frame whose class starts with an enabled prefix.
 */
package com.alsalor.core.ex;

public class ExUtil {

    final static String[] enabledPackages = {"com.alsalor", "com.eltebex"};

    public static String filteredStackTrace(Throwable tw) {
        StringBuilder res = new StringBuilder(tw.getMessage() == null ? "" : tw.getMessage());
        res.append('\n');
        // Only this throwable's own frames are read, not those of its causes.
        for (StackTraceElement ste : tw.getStackTrace()) {
            for (String enabledPackage : enabledPackages) {
                if (ste.getClassName().startsWith(enabledPackage)) {
                    res.append("- " + ste.getClassName() + "." + ste.getMethodName() + ":" + ste.getLineNumber() + "\n");
                    break;
                }
            }
        }

        return res.toString();
    }
}
