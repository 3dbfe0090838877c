// Stand-in for the QuickBlox SDK class QBDialog.
package com.quickblox.chat.model;

import java.util.ArrayList;

public class QBDialog {

    private String dialogId, name, photo, lastMessage;
    private ArrayList<Integer> occupants = new ArrayList<>();
    private long lastMessageDateSent;
    private Integer lastMessageUserId, unreadMessageCount;

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    /**
     * Nothing sets name or photo in this stub, so both getters always give null. The SDK's
     * QBDialog has setters and fills them from the server.
     */
    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public ArrayList<Integer> getOccupants() {
        return occupants;
    }

    public void setOccupantsIds(ArrayList<Integer> occupants) {
        this.occupants = occupants;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        this.lastMessageDateSent = lastMessageDateSent;
    }

    public Integer getLastMessageUserId() {
        return lastMessageUserId;
    }

    public void setLastMessageUserId(Integer lastMessageUserId) {
        this.lastMessageUserId = lastMessageUserId;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
