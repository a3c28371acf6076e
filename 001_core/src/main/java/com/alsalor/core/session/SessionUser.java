/*
 * Minimal view of a logged-in user; SessionLogCont copies its name and id into the session log.
 */
package com.alsalor.core.session;

public interface SessionUser {

    public String getName();

    public Long getId();
}
