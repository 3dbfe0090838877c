// Stand-in for the QuickBlox SDK class QBChat.
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBBackend;

import org.jivesoftware.smack.SmackException;

public abstract class QBChat {

    // Sent as the user logged in to chat; the server stores it when asked and hands it to its recipient
    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        QBChatService service = QBChatService.getInstance();
        Integer userId = service == null ? null : service.userId;
        if (userId == null) {
            throw new SmackException.NotConnectedException();
        }
        QBBackend.send(userId, message);
    }
}
