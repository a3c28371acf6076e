/*
 * Contract behind SecurityM: the test methods throw Ex when the check fails, and isPermited
 * answers with a boolean.
 */
package com.alsalor.core.security;

import com.alsalor.core.ex.Ex;

public interface SecurityManagerInterface {

    public void testPermited(String permission) throws Ex;

    public boolean isPermited(String permission);

    public void testLoggedIn() throws Ex;

}
