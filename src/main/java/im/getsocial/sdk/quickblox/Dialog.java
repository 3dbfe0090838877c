/*
 * Wraps a QuickBlox chat dialog together with the messages held locally for it, and finds the
 * other participant through lookup maps on the QuickBlox singleton. A Dialog has either a server
 * QBDialog or, before one exists, a recipient entity set directly; attaching a QBDialog clears
 * that recipient. The name, photo and last-message getters prefer local or server data and fall
 * back to the recipient's GetSocial profile. Listeners are held weakly and are notified from a
 * runnable posted to the GetSocial controller, which copies the listener list before iterating.
 */
package im.getsocial.sdk.quickblox;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.users.model.QBUser;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.resources.Entity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Dialog {

    private QuickBlox quickBlox = QuickBlox.getInstance();

    private QBDialog quickBloxDialog;
    private QBChat quickBloxChat;
    private Entity fakeRecipient;

    private List<QBChatMessage> messages = Collections.synchronizedList(new ArrayList<QBChatMessage>());

    String getDialogId() {
        // Requires a QBDialog to be set, so it is not usable while the dialog only has a
        // fakeRecipient.
        return quickBloxDialog.getDialogId();
    }

    public String getPhoto() {
        // The fallback avatar is reached through getRecipientId, so a recipient must be resolvable
        // from either the fakeRecipient or the occupant list.
        return quickBloxDialog == null || quickBloxDialog.getPhoto() == null ? this.getRecipientGetSocialUser().getEntityBasic().getAvatar() : quickBloxDialog.getPhoto();
    }

    public String getName() {
        return quickBloxDialog == null || quickBloxDialog.getName() == null ? this.getRecipientGetSocialUser().getEntityBasic().getDisplayName() : quickBloxDialog.getName();
    }

    boolean isFake() {
        return fakeRecipient != null;
    }

    /**
     * @return QuickBlox id (Not GetSocial id)
     */
    public int getRecipientId() {
        // The entity's GUID is looked up in quickBloxIds, and the result is unboxed to int, so
        // that GUID must be present in the map.
        if(isFake()) {
            return quickBlox.quickBloxIds.get(fakeRecipient.getEntityBasic().getGuid());
        }

        // The first occupant that is not the signed-in QuickBlox user is taken as the recipient.
        // For example, occupants [7, 12] with own id 7 give 12, and 0 is returned when every
        // occupant is the own user.
        for (Integer id : quickBloxDialog.getOccupants()) {
            if (!id.equals(quickBlox.quickBloxUser.getId())) {
                return id;
            }
        }

        return 0;
    }

    public Entity getRecipientGetSocialUser() {
        // Maps the QuickBlox id to a GetSocial entity; getRecipientQuickBloxUser then maps that
        // entity's GUID back to a QBUser.
        return quickBlox.getSocialUsers.get(getRecipientId());
    }

    public QBUser getRecipientQuickBloxUser() {
        return quickBlox.quickBloxUsers.get(getRecipientGetSocialUser().getEntityBasic().getGuid());
    }

    /**
     * @return QuickBlox ids (Not GetSocial ids)
     */
    public ArrayList<Integer> getOccupants() {
        return quickBloxDialog.getOccupants();
    }

    public List<QBChatMessage> getMessages() {
        return messages;
    }

    //Getters for latest messages

    public long getLastMessageDateSent() {
        // Once any messages are held locally they take precedence over the QBDialog's last-message
        // summary, which addMessage does not update.
        if (messages.size() > 0) {
            return getLastMessage().getDateSent();
        } else {
            return quickBloxDialog.getLastMessageDateSent();
        }
    }

    public String getLastMessageBody() {
        if (messages.size() > 0) {
            return getLastMessage().getBody();
        } else {
            return quickBloxDialog.getLastMessage();
        }
    }

    public int getLastMessageSenderId() {
        if (messages.size() > 0) {
            return getLastMessage().getSenderId();
        } else {
            return quickBloxDialog.getLastMessageUserId();
        }
    }

    private QBChatMessage getLastMessage() {
        // Treats the last element as the newest message, so callers must keep the list in
        // chronological order when adding.
        return messages.get(messages.size() - 1);
    }

    public int getUnreadMessageCount() {
        // Reports a null server count as 0.
        return quickBloxDialog.getUnreadMessageCount() == null ? 0 : quickBloxDialog.getUnreadMessageCount();
    }


    //Setters and internals

    QBDialog getQuickBloxDialog() {
        return quickBloxDialog;
    }

    QBChat getQuickBloxChat() {
        return quickBloxChat;
    }

    void setFakeRecipient(Entity fakeRecipient) {
        this.fakeRecipient = fakeRecipient;
    }

    void setQuickBloxDialog(QBDialog quickBloxDialog) {
        this.quickBloxDialog = quickBloxDialog;
        // Clearing the recipient makes isFake false, so getRecipientId switches to reading the
        // occupant list.
        fakeRecipient = null;
    }

    void setQuickBloxChat(QBChat quickBloxChat) {
        this.quickBloxChat = quickBloxChat;
    }

    void addMessage(QBChatMessage quickBloxMessage) {

        this.messages.add(quickBloxMessage);

        Integer senderId = quickBloxMessage.getSenderId();
        Integer ownId = quickBlox.quickBloxUser.getId();
        // This null-safe comparison counts a message as incoming when its sender differs from the
        // own id, including when exactly one of them is null. Each incoming message raises the
        // unread count, so null becomes 1 and 3 becomes 4.
        if(senderId == null ? ownId != null : !senderId.equals(ownId)) {

            Integer unreadCount = quickBloxDialog.getUnreadMessageCount();
            if(unreadCount == null) {
                unreadCount = 0;
            }

            quickBloxDialog.setUnreadMessageCount(unreadCount + 1);
        }
    }

    void addMessages(int index, Collection<QBChatMessage> quickBloxMessages) {
        // Inserting at index 0 places a page of messages before the existing ones. The single
        // addAll on the synchronized list runs as one operation against other calls on that list.
        this.messages.addAll(index, quickBloxMessages);
    }

    //Public stuff

    public void resetUnreadCount() {

        if(quickBloxDialog != null) {
            quickBloxDialog.setUnreadMessageCount(0);
        }
    }

    /**
     * Weak references let listeners be garbage-collected without removing themselves; cleared
     * entries are pruned on removal and during notification.
     */
    private ArrayList<WeakReference<OnDataChangedListener>> onDataChangedListeners = new ArrayList<>();

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    public void addOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListeners.add(new WeakReference<>(onDataChangedListener));
    }

    // Removes the given listener along with any listeners that were already garbage collected
    public void removeOnDataChangedListener(OnDataChangedListener onDataChangedListener) {

        Iterator<WeakReference<OnDataChangedListener>> iterator = this.onDataChangedListeners.iterator();
        while (iterator.hasNext()) {

            OnDataChangedListener strongRef = iterator.next().get();

            // Compares by identity, so only this exact listener instance is removed.
            if (strongRef == null || strongRef == onDataChangedListener) {
                iterator.remove();
            }
        }
    }

    void notifyOnDataChangedListeners() {

        // Listeners are called later, on whatever thread the controller posts to, not on the
        // calling thread.
        GetSocial.getController().post(new Runnable() {

            @Override
            public void run() {

                // Iterating over a copy lets cleared references be removed from the real list, and
                // lets listeners remove themselves inside onDataChanged, without disturbing the
                // loop.
                ArrayList<WeakReference<OnDataChangedListener>> clones = new ArrayList<>(onDataChangedListeners);

                for (WeakReference<OnDataChangedListener> listener : clones) {

                    OnDataChangedListener strongRef = listener.get();

                    if (strongRef != null) {
                        strongRef.onDataChanged();
                    } else {
                        onDataChangedListeners.remove(listener);
                    }
                }
            }
        });
    }
}
