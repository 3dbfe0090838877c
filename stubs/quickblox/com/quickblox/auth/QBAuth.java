// Stand-in for the QuickBlox SDK class QBAuth.
package com.quickblox.auth;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBBackend;
import com.quickblox.core.exception.QBResponseException;

public class QBAuth {

    public static QBSession createSession() throws QBResponseException {
        return new QBSession(QBBackend.createSession());
    }

    public static void deleteSession() throws QBResponseException {
        QBBackend.signOut();
    }
}
