/*
 * Static entry point that forwards every security check to one SecurityManagerInterface stored in
 * smi, which must be assigned before any call. While smi is null, each method raises Ex.
 * isPermited and testLoggedIn raise it through sneakyThrow rather than a normal throw.
 */
package com.alsalor.core.security;

import com.alsalor.core.ex.Ex;

public class SecurityM {

    public static SecurityManagerInterface smi;

    public static void testPermited(String permission) throws Ex {
        if (smi == null) {
            throw new Ex("No se inicializó SecurityM.smi", true);
        }
        smi.testPermited(permission);
    }

    public static boolean isPermited(String permission) {
        if (smi == null) {
            Ex.sneakyThrow(new Ex("No se inicializó SecurityM.smi", true));
        }
        return smi.isPermited(permission);
    }

    public static void testLoggedIn() throws Ex {
        if (smi == null) {
            Ex.sneakyThrow(new Ex("No se inicializó SecurityM.smi", true));
        }
        smi.testLoggedIn();
    }

}
