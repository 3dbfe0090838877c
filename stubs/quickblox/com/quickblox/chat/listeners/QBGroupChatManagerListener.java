// Stand-in for the QuickBlox SDK interface QBGroupChatManagerListener.
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBGroupChat;

public interface QBGroupChatManagerListener {
    void chatCreated(QBGroupChat chat);
}
