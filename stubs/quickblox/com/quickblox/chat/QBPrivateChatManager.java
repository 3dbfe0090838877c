// Stand-in for the QuickBlox SDK class QBPrivateChatManager.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBPrivateChatManagerListener;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBBackend;
import com.quickblox.core.exception.QBResponseException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBPrivateChatManager {

    private final List<QBPrivateChatManagerListener> listeners = new CopyOnWriteArrayList<>();

    public void addPrivateChatManagerListener(QBPrivateChatManagerListener listener) {
        listeners.add(listener);
    }

    // The private dialog of the signed-in user and the opponent, created when there is none
    public QBDialog createDialog(int opponentId) throws QBResponseException {
        return QBBackend.createDialog(opponentId);
    }

    public QBPrivateChat createChat(int opponentId, QBMessageListener<QBPrivateChat> listener) {
        QBPrivateChat chat = new QBPrivateChat();
        if (listener != null) {
            chat.addMessageListener(listener);
        }
        for (QBPrivateChatManagerListener l : listeners) {
            l.chatCreated(chat, true);
        }
        return chat;
    }
}
