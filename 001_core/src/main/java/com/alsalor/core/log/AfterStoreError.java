/*
 * Callback that receives an ErrorJavaLog, the remote host of the request and the current session data.
 */
package com.alsalor.core.log;

import com.alsalor.core.session.SessionData;

public interface AfterStoreError {
    public void after(ErrorJavaLog log, String remoteHost, SessionData data);

}
