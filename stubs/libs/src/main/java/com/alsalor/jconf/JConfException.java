/*
 * STAND-IN for the maker's library "jconf" (com.alsalor.jconf), written from its callers in
 * 001_core. Raised when a jconf string cannot be read or an object cannot be rendered.
 */
package com.alsalor.jconf;

public class JConfException extends Exception {

    private static final long serialVersionUID = 1L;

    public JConfException(String message) {
        super(message);
    }

    public JConfException(String message, Throwable cause) {
        super(message, cause);
    }

}
