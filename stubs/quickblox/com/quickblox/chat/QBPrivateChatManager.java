// Stand-in for the QuickBlox SDK class QBPrivateChatManager.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBPrivateChatManagerListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBBackend;
import com.quickblox.core.exception.QBResponseException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBPrivateChatManager {

    private final List<QBPrivateChatManagerListener> listeners = new CopyOnWriteArrayList<>();
    // Opponent id to the chat held with them
    private final Map<Integer, QBPrivateChat> chats = new ConcurrentHashMap<>();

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
        chats.put(opponentId, chat);
        for (QBPrivateChatManagerListener l : listeners) {
            l.chatCreated(chat, true);
        }
        return chat;
    }

    // An incoming message goes to the chat held with its sender, or to one the sender opens now
    void deliver(QBChatMessage message) {
        QBPrivateChat chat = chats.get(message.getSenderId());
        if (chat == null) {
            chat = new QBPrivateChat();
            chats.put(message.getSenderId(), chat);
            for (QBPrivateChatManagerListener l : listeners) {
                l.chatCreated(chat, false);
            }
        }
        chat.deliver(message);
    }
}
