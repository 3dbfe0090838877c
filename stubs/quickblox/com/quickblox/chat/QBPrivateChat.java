// Stand-in for the QuickBlox SDK class QBPrivateChat.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBPrivateChat extends QBChat {

    private final List<QBMessageListener<QBPrivateChat>> messageListeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(QBMessageListener<QBPrivateChat> listener) {
        messageListeners.add(listener);
    }

    /**
     * Listeners run synchronously on the thread that hands the message over, not from an XMPP
     * connection as in the QuickBlox SDK.
     */
    void deliver(QBChatMessage message) {
        for (QBMessageListener<QBPrivateChat> listener : messageListeners) {
            listener.processMessage(this, message);
        }
    }
}
