// Stand-in for the QuickBlox server: the in-memory state every client in the process shares (internal to the stand-in).
package com.quickblox.core;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.customobjects.model.QBPermissions;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * All state lives in static in-memory fields, and ids are a shared counter written as 24 hex
 * digits, so they come out in order (the first id ends in 1) instead of being assigned by the
 * service.
 */
public final class QBBackend {

    private static boolean credentials;
    private static Integer current;
    private static int lastId;
    private static final List<QBUser> users = new ArrayList<>();
    // Dialog id to occupants, and to history
    private static final Map<String, ArrayList<Integer>> dialogs = new LinkedHashMap<>();
    private static final Map<String, List<QBChatMessage>> histories = new HashMap<>();
    // Message to the users that fetched it
    private static final Map<QBChatMessage, Set<Integer>> readBy = new HashMap<>();
    private static final List<QBCustomObject> objects = new ArrayList<>();
    // Object id to the user that created it
    private static final Map<String, Integer> owners = new HashMap<>();

    private QBBackend() {
    }

    private static String newId() {
        return String.format("%024x", ++lastId);
    }

    static synchronized void setCredentials(String appId, String authKey, String authSecret) {
        credentials = appId != null && authKey != null && authSecret != null;
    }

    public static synchronized String createSession() throws QBResponseException {
        if (!credentials) {
            throw new QBResponseException("No application credentials set");
        }
        // A fresh session has no user signed in
        current = null;
        return UUID.randomUUID().toString();
    }

    // Users

    // By id or login: either may be an Integer id or a String login
    private static QBUser findUser(Object id, Object login) {
        for (QBUser user : users) {
            if (user.getId().equals(id) || user.getLogin().equals(login)) {
                return user;
            }
        }
        return null;
    }

    // A copy without the password
    private static QBUser handOut(QBUser stored) {
        QBUser user = new QBUser();
        stored.copyFieldsTo(user);
        user.setPassword(null);
        return user;
    }

    public static synchronized QBUser signIn(QBUser user) throws QBResponseException {
        QBUser stored = findUser(null, user.getLogin());
        if (stored == null || !Objects.equals(stored.getPassword(), user.getPassword())) {
            throw new QBResponseException("Unauthorized");
        }
        current = stored.getId();
        return handOut(stored);
    }

    public static synchronized QBUser signUp(QBUser user) throws QBResponseException {
        if (user.getLogin() == null || findUser(null, user.getLogin()) != null) {
            throw new QBResponseException("Login has already been taken");
        }
        QBUser stored = new QBUser();
        user.copyFieldsTo(stored);
        stored.setId(users.size() + 1);
        stored.setTags(new StringifyArrayList<String>());
        users.add(stored);
        current = stored.getId();
        return handOut(stored);
    }

    // Stores the name and tags
    public static synchronized QBUser updateUser(QBUser user) throws QBResponseException {
        QBUser stored = findUser(user.getId(), null);
        if (stored == null) {
            throw new QBResponseException("User not found");
        }
        QBUser changes = new QBUser();
        changes.setFullName(user.getFullName());
        changes.setTags(user.getTags());
        changes.copyFieldsTo(stored);
        return handOut(stored);
    }

    // One page (1-based) of the users whose id, or login, is among the keys, ordered by id
    public static synchronized ArrayList<QBUser> getUsers(Collection<?> keys, boolean byLogin, int perPage, int page) {
        ArrayList<QBUser> out = new ArrayList<>();
        int index = 0;
        for (QBUser user : users) {
            if (keys.contains(byLogin ? user.getLogin() : user.getId()) && index++ / perPage == page - 1) {
                out.add(handOut(user));
            }
        }
        return out;
    }

    public static synchronized void signOut() {
        current = null;
    }

    // The stored user's id when the password matches, else null
    public static synchronized Integer checkPassword(QBUser user) {
        QBUser stored = findUser(user.getId(), user.getLogin());
        return stored != null && Objects.equals(stored.getPassword(), user.getPassword()) ? stored.getId() : null;
    }

    // Dialogs and messages

    private static QBDialog handOutDialog(String id) {
        QBDialog dialog = new QBDialog();
        dialog.setDialogId(id);
        dialog.setOccupantsIds(new ArrayList<>(dialogs.get(id)));
        int unread = 0;
        for (QBChatMessage message : histories.get(id)) {
            dialog.setLastMessage(message.getBody());
            dialog.setLastMessageDateSent(message.getDateSent());
            dialog.setLastMessageUserId(message.getSenderId());
            if (!Objects.equals(message.getSenderId(), current) && !readBy.get(message).contains(current)) {
                unread++;
            }
        }
        dialog.setUnreadMessageCount(unread);
        return dialog;
    }

    // The private dialog of the two users, made when there is none
    private static String dialogOf(int first, int second) {
        for (Map.Entry<String, ArrayList<Integer>> dialog : dialogs.entrySet()) {
            if (dialog.getValue().contains(first) && dialog.getValue().contains(second)) {
                return dialog.getKey();
            }
        }
        String id = newId();
        dialogs.put(id, new ArrayList<>(Arrays.asList(first, second)));
        histories.put(id, new ArrayList<QBChatMessage>());
        return id;
    }

    public static synchronized QBDialog createDialog(int opponentId) throws QBResponseException {
        if (current == null) {
            throw new QBResponseException("Not signed in");
        }
        return handOutDialog(dialogOf(current, opponentId));
    }

    public static synchronized ArrayList<QBDialog> getDialogs(QBRequestGetBuilder request) {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Map.Entry<String, ArrayList<Integer>> dialog : dialogs.entrySet()) {
            if (dialog.getValue().contains(current)) {
                Map<String, Object> row = new HashMap<>();
                row.put("id", dialog.getKey());
                // Every dialog here is a two-user private one and is reported as type 3, the value
                // the service uses for private dialogs; group and public group dialogs are never
                // made.
                row.put("type", QBDialogType.PRIVATE.ordinal() + 1);
                row.put("occupants_ids", dialog.getValue());
                rows.put(dialog.getKey(), row);
            }
        }
        ArrayList<QBDialog> out = new ArrayList<>();
        for (String id : request.select(rows)) {
            out.add(handOutDialog(id));
        }
        return out;
    }

    public static synchronized ArrayList<QBChatMessage> getMessages(String dialogId, QBRequestGetBuilder request) {
        Map<QBChatMessage, Map<String, Object>> rows = new LinkedHashMap<>();
        if (histories.containsKey(dialogId)) {
            for (QBChatMessage message : histories.get(dialogId)) {
                Map<String, Object> row = new HashMap<>();
                row.put("date_sent", message.getDateSent());
                row.put("chat_dialog_id", dialogId);
                row.put("sender_id", message.getSenderId());
                rows.put(message, row);
            }
        }
        ArrayList<QBChatMessage> out = new ArrayList<>();
        for (QBChatMessage message : request.select(rows)) {
            readBy.get(message).add(current);
            out.add(new QBChatMessage(message));
        }
        return out;
    }

    // Sent by the given user now; kept when it asks to be saved in a known dialog, and then handed to
    // the client logged in to chat as the dialog's other occupant
    public static synchronized void send(Integer senderId, QBChatMessage message) {
        message.setSenderId(senderId);
        List<QBChatMessage> history = histories.get(message.getDialogId());
        // A message not saved to history, or naming an unknown dialog, reaches no one here,
        // whereas the service still delivers such messages live to the occupants.
        if (message.isSaveToHistory() && history != null) {
            QBChatMessage stored = new QBChatMessage(message);
            stored.setDateSent(System.currentTimeMillis() / 1000);
            history.add(stored);
            readBy.put(stored, new HashSet<Integer>());
            for (Integer occupant : dialogs.get(message.getDialogId())) {
                if (!occupant.equals(senderId)) {
                    QBChatService.deliver(occupant, new QBChatMessage(stored));
                }
            }
        }
    }

    // Another player's device: the sender (a user id or a login) sends the body to the recipient (either
    // form) in their private dialog, made when there is none; returns the dialog id
    public static synchronized String sendMessage(Object sender, Object recipient, String body) throws QBResponseException {
        QBUser from = findUser(sender, sender), to = findUser(recipient, recipient);
        if (from == null || to == null) {
            throw new QBResponseException("User not found");
        }
        QBChatMessage message = new QBChatMessage();
        message.setDialogId(dialogOf(from.getId(), to.getId()));
        message.setBody(body);
        message.setSaveToHistory(true);
        send(from.getId(), message);
        return message.getDialogId();
    }

    // Custom objects

    // A deep copy: its lists and permission are its own
    private static QBCustomObject copy(QBCustomObject object, String id) {
        QBCustomObject out = new QBCustomObject(object.getClassName(), id);
        for (Map.Entry<String, Object> field : object.getFields().entrySet()) {
            out.put(field.getKey(), field.getValue() instanceof List ? new ArrayList<Object>((List<?>) field.getValue()) : field.getValue());
        }
        out.setPermission(object.getPermission() == null ? null : new QBPermissions(object.getPermission()));
        return out;
    }

    public static synchronized ArrayList<QBCustomObject> getObjects(String className, QBRequestGetBuilder request) {
        Map<QBCustomObject, Map<String, Object>> rows = new LinkedHashMap<>();
        for (QBCustomObject stored : objects) {
            if (stored.getClassName().equals(className)) {
                Map<String, Object> row = new HashMap<>(stored.getFields());
                row.put("_id", stored.getCustomObjectId());
                row.put("id", stored.getCustomObjectId());
                row.put("user_id", owners.get(stored.getCustomObjectId()));
                rows.put(stored, row);
            }
        }
        ArrayList<QBCustomObject> out = new ArrayList<>();
        for (QBCustomObject stored : request.select(rows)) {
            out.add(copy(stored, stored.getCustomObjectId()));
        }
        return out;
    }

    public static synchronized QBCustomObject createObject(QBCustomObject object) {
        QBCustomObject stored = copy(object, newId());
        objects.add(stored);
        owners.put(stored.getCustomObjectId(), current);
        object.setCustomObjectId(stored.getCustomObjectId());
        return copy(stored, stored.getCustomObjectId());
    }

    // Merges the given fields; refused to a user left out of a set update permission
    public static synchronized QBCustomObject updateObject(QBCustomObject object) throws QBResponseException {
        for (QBCustomObject stored : objects) {
            if (stored.getClassName().equals(object.getClassName()) && stored.getCustomObjectId().equals(object.getCustomObjectId())) {
                // Only the update user list is checked and the level is ignored, so an object with
                // no list may be changed by any user, even when its level is owner. The service
                // refuses such changes to anyone but the owner.
                List<String> updaters = stored.getPermission() == null ? null : stored.getPermission().getUpdateUsers();
                if (updaters != null && !updaters.contains(String.valueOf(current))) {
                    throw new QBResponseException("Forbidden: no update permission");
                }
                QBCustomObject update = copy(object, null);
                stored.getFields().putAll(update.getFields());
                if (update.getPermission() != null) {
                    stored.setPermission(update.getPermission());
                }
                return copy(stored, stored.getCustomObjectId());
            }
        }
        throw new QBResponseException("Object not found");
    }
}
