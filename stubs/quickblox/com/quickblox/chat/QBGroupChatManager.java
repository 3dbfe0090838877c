// Stand-in for the QuickBlox SDK class QBGroupChatManager.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBGroupChatManagerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBGroupChatManager {

    /**
     * These listeners are stored but never called in this stub. The SDK calls them when a group
     * chat is created.
     */
    private final List<QBGroupChatManagerListener> listeners = new CopyOnWriteArrayList<>();

    public void addGroupChatManagerListener(QBGroupChatManagerListener listener) {
        listeners.add(listener);
    }
}
