// Stand-in for the QuickBlox SDK class QBResponseException.
package com.quickblox.core.exception;

public class QBResponseException extends Exception {

    public QBResponseException(String message) {
        super(message);
    }
}
