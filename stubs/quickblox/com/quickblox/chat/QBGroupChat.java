// Stand-in for the QuickBlox SDK class QBGroupChat.
package com.quickblox.chat;

public class QBGroupChat extends QBChat {
}
