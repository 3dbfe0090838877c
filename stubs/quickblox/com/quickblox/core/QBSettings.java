// Stand-in for the QuickBlox SDK class QBSettings.
package com.quickblox.core;

public class QBSettings {

    private static final QBSettings instance = new QBSettings();

    public static QBSettings getInstance() {
        return instance;
    }

    /**
     * Keeps only whether all three are non-null.
     */
    public void setCredentials(String appId, String authKey, String authSecret) {
        QBBackend.setCredentials(appId, authKey, authSecret);
    }
}
