/*
 * Callback that receives an ErrorJavaLog, a string and the current session data.
 */
package com.alsalor.core.log;

import com.alsalor.core.session.SessionData;

public interface AfterStoreError {
    public void after(ErrorJavaLog log, String str, SessionData data);

}
