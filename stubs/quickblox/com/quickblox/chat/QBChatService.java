// Stand-in for the QuickBlox SDK class QBChatService.
package com.quickblox.chat;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBBackend;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class QBChatService {

    private static QBChatService instance;

    // The user logged in to chat, null when logged out
    volatile Integer userId;
    private volatile QBPrivateChatManager privateChatManager = new QBPrivateChatManager();
    private volatile QBGroupChatManager groupChatManager = new QBGroupChatManager();

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new QBChatService();
        }
    }

    public static synchronized QBChatService getInstance() {
        return instance;
    }

    // Each login is a new connection, with chat managers of its own
    public void login(QBUser user) throws XMPPException, IOException, SmackException {
        Integer id = QBBackend.checkPassword(user);
        if (id == null) {
            throw new SmackException("Not authorized: " + user.getLogin());
        }
        privateChatManager = new QBPrivateChatManager();
        groupChatManager = new QBGroupChatManager();
        userId = id;
    }

    // Presence has no one to reach in-process
    public void startAutoSendPresence(int seconds) {
    }

    public void stopAutoSendPresence() {
    }

    public void logout() {
        userId = null;
    }

    // The server hands a message to this client when it is logged in as the recipient (internal to the stand-in)
    public static void deliver(int recipientId, QBChatMessage message) {
        QBChatService service = getInstance();
        if (service != null && Integer.valueOf(recipientId).equals(service.userId)) {
            service.privateChatManager.deliver(message);
        }
    }

    public QBPrivateChatManager getPrivateChatManager() {
        return privateChatManager;
    }

    public QBGroupChatManager getGroupChatManager() {
        return groupChatManager;
    }

    // Every stored dialog is private
    public static ArrayList<QBDialog> getChatDialogs(QBDialogType type, QBRequestGetBuilder request, Bundle params) throws QBResponseException {
        return type == null || type == QBDialogType.PRIVATE ? QBBackend.getDialogs(request) : new ArrayList<QBDialog>();
    }

    // Marks what it returns read for the signed-in user
    public static ArrayList<QBChatMessage> getDialogMessages(QBDialog dialog, QBRequestGetBuilder request, Bundle params) throws QBResponseException {
        return QBBackend.getMessages(dialog.getDialogId(), request);
    }
}
