// Stand-in for the QuickBlox SDK class QBUsers.
package com.quickblox.users;

import android.os.Bundle;

import com.quickblox.core.QBBackend;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

public class QBUsers {

    public static QBUser signIn(QBUser user) throws QBResponseException {
        return QBBackend.signIn(user);
    }

    public static QBUser signUpSignInTask(QBUser user) throws QBResponseException {
        return QBBackend.signUp(user);
    }

    public static QBUser updateUser(QBUser user) throws QBResponseException {
        return QBBackend.updateUser(user);
    }

    /**
     * The Bundle is ignored here, while the SDK fills it with the page, per-page and total entry
     * counts of the response.
     */
    public static ArrayList<QBUser> getUsersByIDs(Collection<Integer> ids, QBPagedRequestBuilder paging, Bundle params) throws QBResponseException {
        return QBBackend.getUsers(ids, false, paging.getPerPage(), paging.getPage());
    }

    public static ArrayList<QBUser> getUsersByLogins(Collection<String> logins, QBPagedRequestBuilder paging, Bundle params) throws QBResponseException {
        return QBBackend.getUsers(logins, true, paging.getPerPage(), paging.getPage());
    }

    public static void signOut() throws QBResponseException {
        QBBackend.signOut();
    }
}
