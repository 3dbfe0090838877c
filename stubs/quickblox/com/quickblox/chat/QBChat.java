// Stand-in for the QuickBlox SDK class QBChat.
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBBackend;

import org.jivesoftware.smack.SmackException;

public abstract class QBChat {

    // Stores the message in its dialog's history when asked; no delivery to other clients
    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        QBChatService service = QBChatService.getInstance();
        if (service == null || !service.loggedIn) {
            throw new SmackException.NotConnectedException();
        }
        QBBackend.send(message);
    }
}
