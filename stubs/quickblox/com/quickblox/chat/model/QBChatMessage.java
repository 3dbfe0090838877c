// Stand-in for the QuickBlox SDK class QBChatMessage.
package com.quickblox.chat.model;

import java.util.HashMap;
import java.util.Map;

public class QBChatMessage {

    private Integer senderId;
    private long dateSent;
    private String body, dialogId;
    private boolean saveToHistory;
    private final Map<String, String> properties = new HashMap<>();

    public QBChatMessage() {
    }

    public QBChatMessage(QBChatMessage other) {
        senderId = other.senderId;
        dateSent = other.dateSent;
        body = other.body;
        dialogId = other.dialogId;
        saveToHistory = other.saveToHistory;
        properties.putAll(other.properties);
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    // Seconds
    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public boolean isSaveToHistory() {
        return saveToHistory;
    }

    public void setSaveToHistory(boolean saveToHistory) {
        this.saveToHistory = saveToHistory;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    @Override
    public String toString() {
        return "message " + body + " from " + senderId + " in " + dialogId + " at " + dateSent + " " + properties;
    }
}
