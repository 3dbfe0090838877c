// Stand-in for the QuickBlox SDK interface QBMessageListener.
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.model.QBChatMessage;

public interface QBMessageListener<T extends QBChat> {
    void processMessage(T chat, QBChatMessage message);
}
