// Stand-in for the QuickBlox SDK class QBCustomObjects.
package com.quickblox.customobjects;

import android.os.Bundle;

import com.quickblox.core.QBBackend;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.model.QBCustomObject;

import java.util.ArrayList;

public class QBCustomObjects {

    /**
     * The Bundle stays untouched, while the SDK fills it with the response's paging details.
     */
    public static ArrayList<QBCustomObject> getObjects(String className, QBRequestGetBuilder request, Bundle params) throws QBResponseException {
        return QBBackend.getObjects(className, request);
    }

    public static QBCustomObject createObject(QBCustomObject object) throws QBResponseException {
        return QBBackend.createObject(object);
    }

    public static QBCustomObject updateObject(QBCustomObject object) throws QBResponseException {
        return QBBackend.updateObject(object);
    }
}
