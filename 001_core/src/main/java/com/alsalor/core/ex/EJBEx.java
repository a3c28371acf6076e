/*
 * Checked exception that rolls back the current container transaction when thrown from a bean.
 */
package com.alsalor.core.ex;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class EJBEx extends Exception {

    public EJBEx(String message) {
        super(message);
    }

    public EJBEx(Throwable cause) {
        super(cause);
    }

}
