/*
 * An auth-carrying session that also exposes a remote service URL, a credentials provider and the
 * server API, and can take in another session under a path, reporting success as a boolean.
 */
package com.renritor.model.auth;

import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.auth.SMSessionWithAuth;

public interface SMSessionRemote extends SMSessionWithAuth {

    String getRemoteServiceURL();

    SMCredentialsProvider getRemoteCredentialsProvider();

    SMServerAPI getServerApi();

    boolean aggregateSubSession(String path, SMSession session);
}
