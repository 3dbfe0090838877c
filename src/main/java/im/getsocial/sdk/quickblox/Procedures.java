package im.getsocial.sdk.quickblox;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChat;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChatManager;
import com.quickblox.chat.QBPrivateChatManager;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.customobjects.model.QBPermissions;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetUser;
import im.getsocial.sdk.operations.PushNotifications;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * Chat procedures to perform (mainly) in the background
 */
@SuppressLint("UseSparseArrays")
public class Procedures {

    private static final String LOG_TAG = "Chat Procedure";

    private static final int DIALOG_PAGES_LIMIT = 100;
    private static final int USERS_PAGES_LIMIT = 10;
    private static final int HISTORY_PAGES_LIMIT = 20;

    private static QuickBlox quickBlox = QuickBlox.getInstance();

    // Legacy conversation custom object class and fields
    private static final String CONVERSATION = "Conversation",
            PARTICIPANTS = "participants",
            ACCEPTED_VALUES = "acceptedValues",
            MIGRATOR = "migrator",
            DIALOG_ID = "dialogId";

    // Users

    /**
     * Create a brand new QuickBlox session, needed to authenticate every REST call with
     */
    static void createSession() throws QBResponseException {
        QBSession quickBloxSession = QBAuth.createSession();

        String token = quickBloxSession.getToken();

        Log.i(LOG_TAG, "Session created, session token received: %s", token);
    }

    /**
     * Log the user into the Chat service, or register them if first seen
     */
    static void signIn() throws QBResponseException {
        Session.Entity getSocialSessionUser = quickBlox.getSocialSessionUser;
        Entity getSocialUser = quickBlox.getSocialUser;

        // Build as a QuickBlox user
        QBUser quickBloxUser = new QBUser();
        quickBloxUser.setLogin(getSocialSessionUser.getGuid());
        // The password comes from getTerribleHackForQuickBlox when it is set, and falls back to
        // the secret otherwise.
        quickBloxUser.setPassword(getSocialSessionUser.getTerribleHackForQuickBlox() == null
                ? getSocialSessionUser.getSecret() : getSocialSessionUser.getTerribleHackForQuickBlox());
        // The old password mirrors the password. This same user object is later sent through
        // QBUsers.updateUser.
        quickBloxUser.setOldPassword(quickBloxUser.getPassword());
        quickBloxUser.setFullName(getSocialUser.getEntityBasic().getDisplayName());

        // Try to sign in
        try {
            QBUsers.signIn(quickBloxUser).copyFieldsTo(quickBloxUser);

            Log.i(LOG_TAG, "User signed in, Chat id received: %s", quickBloxUser.getId());
        }
        // Sign in failed - user is new
        catch (QBResponseException e) {
            // Sign up
            QBUsers.signUpSignInTask(quickBloxUser).copyFieldsTo(quickBloxUser);

            Log.i(LOG_TAG, "User signed up, user signed in, Chat id received: %s",  quickBloxUser.getId());
        }

        // Stored only after sign-in or sign-up succeeded.
        quickBlox.quickBloxUser = quickBloxUser;
    }

    // Startup

    /**
     * Start and log into the QuickBlox chat service
     */
    static void startChatService() throws XMPPException, IOException, SmackException {
        // Init service
        if (!QBChatService.isInitialized()) {
            QBChatService.init(GetSocial.getInstance().getApplicationContext());
        }

        // Log in
        QBChatService quickBloxChatService = QBChatService.getInstance();
        // Needs signIn to have run first, as it logs in with quickBlox.quickBloxUser.
        quickBloxChatService.login(quickBlox.quickBloxUser);
        quickBloxChatService.startAutoSendPresence(30); // Seconds between sending the "I'm online" command

        // Build chat managers and listen to them
        QBPrivateChatManager quickBloxPrivateChatManager = quickBloxChatService.getPrivateChatManager();
        quickBloxPrivateChatManager.addPrivateChatManagerListener(quickBlox);
        QBGroupChatManager quickBloxGroupChatManager = quickBloxChatService.getGroupChatManager();
        quickBloxGroupChatManager.addGroupChatManagerListener(quickBlox);

        // Hoist
        quickBlox.quickBloxChatService = quickBloxChatService;
        quickBlox.quickBloxPrivateChatManager = quickBloxPrivateChatManager;
        quickBlox.quickBloxGroupChatManager = quickBloxGroupChatManager;

        Log.i(LOG_TAG, "Chat service started");
    }

    // Backwards compatibility

    /**
     * <p>Migrates conversations from Chat version 1.x when the "enableChatMigration" flag is set:</p>
     * <ul>
     *     <li>Assign the current user as migrator of their unmigrated conversations, taking over their permissions</li>
     *     <li>Create a dialog for each two-participant conversation and store its ID on the conversation</li>
     *     <li>If the conversation had a "blocked" status for the current user, block this dialog</li>
     * </ul>
     * <p>Afterwards users are tagged with the current Chat service version string, to avoid this logic being run twice.</p>
     */
    static void doBackwardsCompatibility() throws QBResponseException {
        // Runs once per user: the version tag is added at the end even when the flag is off or
        // conversations were skipped. A tagged user never re-enters this block, so later enabling
        // the flag does not migrate them.
        if (!quickBlox.quickBloxUser.getTags().contains(QuickBlox.versionTag)) {
            // Is this flag enabled?
            if (GetSocial.getInstance().getConfiguration().getFlag("enableChatMigration")) {
                Log.i(LOG_TAG, "Running backwards compatibility code to get this user on Chat 2.x");

                // Find the unmigrated conversations of the current user
                QBRequestGetBuilder request = new QBRequestGetBuilder();
                request.setPagesLimit(DIALOG_PAGES_LIMIT);
                request.in(PARTICIPANTS, quickBlox.quickBloxUser.getId());
                // Only conversations without a migrator, or with the current user as migrator
                request.or(MIGRATOR, "null," + quickBlox.quickBloxUser.getId());
                // Only conversations that have no dialog id yet.
                request.eq(DIALOG_ID, (String) null);
                List<QBCustomObject> result = QBCustomObjects.getObjects(CONVERSATION, request, (Bundle) null);

                Log.i(LOG_TAG, "Found %d unmigrated conversations for the current user%s", result.size(), result.size() == 0 ? "" : ", assigning current user as migrator");

                // For each conversation
                for (QBCustomObject conversation: result) {
                    // Transfer ownership from previous owner to this user
                    QBPermissions quickBloxPermissions = new QBPermissions();
                    // Read and delete stay open to all participants, while update is limited to
                    // the current user. After this call only the migrator can change the
                    // conversation.
                    quickBloxPermissions.setReadPermission("open_for_users_ids", new ArrayList<String>((List<String>)conversation.getFields().get(PARTICIPANTS)));
                    quickBloxPermissions.setUpdatePermission("open_for_users_ids", new ArrayList<String>(Collections.singletonList(Integer.toString(quickBlox.quickBloxUser.getId()))));
                    quickBloxPermissions.setDeletePermission("open_for_users_ids", new ArrayList<String>((List<String>)conversation.getFields().get(PARTICIPANTS)));

                    QBCustomObject updatedConversation = new QBCustomObject(CONVERSATION, conversation.getCustomObjectId());
                    updatedConversation.setPermission(quickBloxPermissions);

                    // Assign this user as the person to take over the dialog ID
                    updatedConversation.put(MIGRATOR, Integer.toString(quickBlox.quickBloxUser.getId()));

                    // Save and validate
                    try {
                        QBCustomObjects.updateObject(updatedConversation);
                    }
                    catch (QBResponseException e) {
                        Log.w(LOG_TAG, e, "Failed setting current user as migrator for conversation %s", conversation.getCustomObjectId());

                        // A conversation that could not be claimed is skipped without creating a
                        // dialog for it.
                        continue;
                    }

                    // Create your own dialog
                    List<String> participants = (List<String>)conversation.getFields().get(PARTICIPANTS);
                    // Only two-participant conversations get a dialog. Larger ones keep the
                    // migrator assignment but get no dialog id.
                    if (participants.size() == 2) {
                        // Example: participants ["7", "12"] with current user 12 gives chatId 7
                        // and indexFound 1. indexFound is the current user's position in
                        // acceptedValues.
                        Integer chatId = Integer.valueOf(participants.get(0));
                        int indexFound = 1; // You are not the first, set the index to use for accepted values to the second entry 1

                        // You are the first participant, fetch the chat ID from the second entry
                        if (chatId.equals(quickBlox.quickBloxUser.getId())) {
                            chatId = Integer.valueOf(participants.get(1));
                            indexFound = 0; // You are the first, set the index to use for accepted values to the first entry 0
                        }

                        // Build and create
                        QBDialog quickBloxDialog;
                        try {
                            quickBloxDialog = quickBlox.quickBloxPrivateChatManager.createDialog(chatId);
                        }
                        catch (QBResponseException e) {
                            Log.w(LOG_TAG, e, "Failed creating dialog for conversation %s", conversation.getCustomObjectId());

                            continue;
                        }

                        // Assign dialog ID using this new info
                        try {
                            // A fresh object, so this update sends only the dialog id and not the
                            // permissions again.
                            updatedConversation = new QBCustomObject(CONVERSATION, conversation.getCustomObjectId());
                            updatedConversation.put(DIALOG_ID, quickBloxDialog.getDialogId());
                            QBCustomObjects.updateObject(updatedConversation);
                        }
                        catch (QBResponseException e) {
                            Log.w(LOG_TAG, e, "Failed setting dialog id on conversation %s", conversation.getCustomObjectId());

                            continue;
                        }

                        // Handle blocked status
                        try {
                            // Blocked
                            if (((List<String>)conversation.getFields().get(ACCEPTED_VALUES)).get(indexFound).equals("0")) {
                                Dialog dialog = new Dialog();
                                dialog.setQuickBloxDialog(quickBloxDialog);
                                block(dialog);
                            }
                        }
                        catch (Exception e) {
                            Log.w(LOG_TAG, e, "Failed migrating blocked status for conversation %s", conversation.getCustomObjectId());

                            continue;
                        }

                        Log.i(LOG_TAG, "Migrated conversation %s to dialog %s", conversation.getCustomObjectId(), quickBloxDialog.getDialogId());
                    }
                }
            }
            else {
                Log.v(LOG_TAG, "Chat migration disabled");
            }

            // Add the Chat version tag to this user, so that they don't go through this process again
            StringifyArrayList<String> tags = quickBlox.quickBloxUser.getTags();
            tags.add(QuickBlox.versionTag);
            quickBlox.quickBloxUser.setTags(tags);
            QBUsers.updateUser(quickBlox.quickBloxUser);

            Log.i(LOG_TAG, "Replaced user their tags with %s", quickBlox.quickBloxUser.getTags());
        }
    }

    // For dialogs

    /**
     * Get the current user's private dialogs, optionally restricted to the given IDs
     */
    static void getDialogs(String... dialogIds) throws QBResponseException {
        QBRequestGetBuilder request = new QBRequestGetBuilder();
        request.setPagesLimit(DIALOG_PAGES_LIMIT);
        // The type filter is the enum ordinal shifted by one.
        request.eq("type", QBDialogType.PRIVATE.ordinal() + 1);
        // Restrict to the requested dialog IDs
        for (String dialogId: dialogIds) {
            // With no ids, no id filter is added, and up to DIALOG_PAGES_LIMIT private dialogs are
            // fetched.
            request.or("id", dialogId);
        }

        List<QBDialog> quickBloxDialogs = QBChatService.getChatDialogs(null, request, (Bundle) null);

        // Store the best variant of this dialog
        for (QBDialog quickBloxDialog: quickBloxDialogs) {
            Dialog dialog = new Dialog();
            dialog.setQuickBloxDialog(quickBloxDialog);

            // Keyed by dialog id, so a refetched dialog replaces the one held before.
            quickBlox.dialogs.put(dialog.getDialogId(), dialog);
        }

        Log.i(LOG_TAG, "Dialogs retrieved, count: %s", quickBloxDialogs.size());

        // Blocked state is refreshed before listeners are told, so they see dialogs and block
        // state together.
        getBlockedDialogs();

        quickBlox.notifyOnDataChangedListeners();
    }

    /**
     * Get a dialog by its known ID
     */
    static Dialog getDialogByDialogId(String dialogId, final QuickBlox.OnDialogListener onDialogListener) throws QBResponseException {
        Dialog dialog = quickBlox.dialogs.get(dialogId);

        // Can't find locally, so fetch from API
        if (dialog == null) {
            // If the API has no such dialog, the map lookup below returns null again, and null is
            // what the listener and the caller receive.
            getDialogs(dialogId);

            // And try again now that this call has finished
            dialog = quickBlox.dialogs.get(dialogId);
        }

        final Dialog finalDialog = dialog;
        if (onDialogListener != null) {
            // The listener is called on the controller's thread, not the calling thread.
            GetSocial.getController().post(new Runnable() {
                @Override
                public void run() {
                    onDialogListener.onDialog(finalDialog);
                }
            });
        }

        return dialog;
    }

    // User-dependant dialogs

    /**
     * Get a dialog by its known GetSocial GUID
     */
    static void getDialogByRecipientGuid(String guid, final QuickBlox.OnDialogListener onDialogListener) throws QBResponseException, InterruptedException {
        // Can't find Chat ID, so search for it
        if (!quickBlox.quickBloxIds.containsKey(guid)) {
            getUsersByGetSocialGuids(Collections.singleton(guid));
        }

        // Found the Chat ID
        Dialog dialog = null;
        // The GUID may still be unknown after the lookup. The listener then receives null. It must
        // not be null here, as it is called unconditionally.
        if (quickBlox.quickBloxIds.containsKey(guid)) {
            int quickBloxId = quickBlox.quickBloxIds.get(guid);

            // Try to find the dialog that matches for this Chat ID
            for (Dialog d: quickBlox.dialogs.values()) {
                if (d.getRecipientId() == quickBloxId) {
                    dialog = d;
                    break;
                }
            }

            // No dialog exists for this recipient yet, build a fake one
            if (dialog == null) {
                dialog = new Dialog();
                // The fake dialog has only a recipient, looked up by chat id. sendMessage turns it
                // into a real dialog on first send.
                dialog.setFakeRecipient(quickBlox.getSocialUsers.get(quickBlox.quickBloxIds.get(guid)));
            }
        }

        final Dialog finalDialog = dialog;
        GetSocial.getController().post(new Runnable() {
            @Override
            public void run() {
                onDialogListener.onDialog(finalDialog);
            }
        });
    }

    // For users

    /**
     * Get all blocked dialogs for the current user
     */
    private static void getBlockedDialogs() throws QBResponseException {
        QBRequestGetBuilder request = new QBRequestGetBuilder();
        request.eq("user_id", quickBlox.quickBloxUser.getId());

        List<QBCustomObject> result = QBCustomObjects.getObjects("BlockedDialogs", request, (Bundle) null);
        // Only the first BlockedDialogs object for this user is used. With none, an empty list is
        // built.
        if (result.size() > 0) {
            quickBlox.blockedDialogs.setQbCustomObject(result.get(0));
        }
        // Build an empty version
        else {
            quickBlox.blockedDialogs.setQbCustomObject(null);
        }

        Log.i(LOG_TAG, "Blocked dialogs retrieved, count: %s", quickBlox.blockedDialogs.size());
    }

    /**
     * Get all of the users that are known to be in all the known dialogs
     */
    static void getMissingUsers() throws QBResponseException, InterruptedException {
        // Collects every occupant of every known dialog, minus the chat ids already resolved. Only
        // unknown users are fetched.
        HashSet<Integer> quickBloxIds = new HashSet<>();
        for (Dialog d: quickBlox.dialogs.values()) {
            quickBloxIds.addAll(d.getOccupants());
        }

        quickBloxIds.removeAll(quickBlox.quickBloxIds.values());

        getUsersByQuickBloxIds(quickBloxIds);
    }

    private interface GetUsersFromQuickBlox {
        ArrayList<QBUser> getUsers() throws QBResponseException;
    }

    static void getUsersByQuickBloxIds(final Collection<Integer> quickBloxIds) throws QBResponseException, InterruptedException {
        HashSet<Integer> set = new HashSet<>(quickBloxIds);

        int retrieved = getUsers(new GetUsersFromQuickBlox() {
            int page = 0;

            @Override
            public ArrayList<QBUser> getUsers() throws QBResponseException {
                // Pages are 1-based: page starts at 0 and is incremented before each call, so the
                // first request asks for page 1. Fetching stops once page * USERS_PAGES_LIMIT
                // reaches the set size. With 25 ids, pages 1, 2 and 3 are requested, then 3 * 10 =
                // 30 >= 25 returns the empty list that ends the loop in getUsers. An empty set
                // makes no request at all.
                if ((page * USERS_PAGES_LIMIT) < set.size()) {
                    return QBUsers.getUsersByIDs(set, new QBPagedRequestBuilder(USERS_PAGES_LIMIT, ++page), (Bundle) null);
                }
                else {
                    return new ArrayList<>();
                }
            }
        });

        Log.i(LOG_TAG, "GetSocial users retrieved by Chat IDs, count: %s", retrieved);
    }

    static void getUsersByGetSocialGuids(final Collection<String> getSocialGuids) throws QBResponseException, InterruptedException {
        HashSet<String> logins = new HashSet<>(getSocialGuids);

        int retrieved = getUsers(new GetUsersFromQuickBlox() {
            int page = 0;

            @Override
            public ArrayList<QBUser> getUsers() throws QBResponseException {
                // Same 1-based paging as getUsersByQuickBloxIds, counted against the number of
                // distinct logins.
                if ((page * USERS_PAGES_LIMIT) < logins.size()) {
                    return QBUsers.getUsersByLogins(logins, new QBPagedRequestBuilder(USERS_PAGES_LIMIT, ++page), (Bundle) null);
                }
                else {
                    return new ArrayList<>();
                }
            }
        });

        Log.i(LOG_TAG, "GetSocial users retrieved by GetSocial GUIDs, count: %s", retrieved);
    }

    private static int getUsers(GetUsersFromQuickBlox getUsers) throws QBResponseException, InterruptedException {
        // Prep
        final Map<String, Integer> quickBloxIds = Collections.synchronizedMap(new HashMap<String, Integer>());
        final Map<String, QBUser> quickBloxUsers = Collections.synchronizedMap(new HashMap<String, QBUser>());
        final Map<Integer, String> getSocialGuids = Collections.synchronizedMap(new HashMap<Integer, String>());
        final Map<Integer, Entity> getSocialUsers = Collections.synchronizedMap(new HashMap<Integer, Entity>());
        final AtomicInteger pending = new AtomicInteger();

        // Collect and iterate all QuickBlox users
        ArrayList<QBUser> result;
        // An empty page ends collection, whether the page counter ran out or the server returned
        // nothing early.
        while ((result = getUsers.getUsers()).size() > 0) {
            for (final QBUser quickBloxUser: result) {
                // The counter goes up before the operation is sent, so the wait below can never
                // see zero while a request is still unanswered.
                pending.incrementAndGet();

                // Fetch the matching GetSocial user
                GetUser getUser = new GetUser();
                getUser.guid = quickBloxUser.getLogin();
                getUser.setObserver(new OperationObserver(false) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        Entity getSocialUser = ((GetUser)operation).user;

                        // Build conversion maps
                        quickBloxIds.put(getSocialUser.getEntityBasic().getGuid(), quickBloxUser.getId());
                        quickBloxUsers.put(getSocialUser.getEntityBasic().getGuid(), quickBloxUser);
                        getSocialGuids.put(quickBloxUser.getId(), getSocialUser.getEntityBasic().getGuid());
                        getSocialUsers.put(quickBloxUser.getId(), getSocialUser);

                        decreasePending();
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        decreasePending();
                    }

                    private void decreasePending() {
                        // Decrement and notify under the same lock the waiting thread holds, so a
                        // completion cannot slip in between its check and its wait. Failures also
                        // decrement, so every sent operation releases the wait exactly once.
                        synchronized (pending) {
                            pending.decrementAndGet();
                            pending.notify();
                        }
                    }
                });
                OperationHandler.getInstance().sendOperation(getUser);
            }
        }

        // Wait for all requests to complete
        synchronized (pending) {
            // Loop rather than a single wait: every completion notifies, and the wait must only
            // end once all of them have arrived.
            while (pending.get() != 0) {
                pending.wait();
            }
        }

        // Hoist these maps, while maintaining previous entries
        quickBlox.quickBloxIds.putAll(quickBloxIds);
        quickBlox.quickBloxUsers.putAll(quickBloxUsers);
        quickBlox.getSocialGuids.putAll(getSocialGuids);
        quickBlox.getSocialUsers.putAll(getSocialUsers);

        quickBlox.notifyOnDataChangedListeners();

        // Counts only users whose GetSocial lookup succeeded. Failed lookups are left out of the
        // maps and the count.
        return getSocialUsers.size();
    }

    // Messaging, and messaging about messaging

    /**
     * Send a message on to QuickBlox for final processing
     */
    static void sendMessage(int type, String body, final Dialog dialog) throws QBResponseException, SmackException.NotConnectedException, XMPPException {
        // This dialog isn't proper yet, create it on QuickBlox
        if (dialog.isFake()) {
            // Requires quickBloxIds to already hold a chat id for the recipient's GUID. Otherwise
            // unboxing the missing value throws.
            dialog.setQuickBloxDialog(quickBlox.quickBloxPrivateChatManager.createDialog(quickBlox.quickBloxIds.get(dialog.getRecipientGetSocialUser().getEntityBasic().getGuid())));

            quickBlox.dialogs.put(dialog.getDialogId(), dialog);
        }

        // Get the chat object ready
        if (dialog.getQuickBloxChat() == null) {
            dialog.setQuickBloxChat(quickBlox.quickBloxPrivateChatManager.createChat(dialog.getRecipientId(), quickBlox));
        }

        // This recipient was blocked, unblock them
        if (quickBlox.blockedDialogs.isBlocked(dialog)) {
            unblock(dialog);
        }

        QBChatMessage quickBloxChatMessage = new QBChatMessage();
        quickBloxChatMessage.setProperty("type", String.valueOf(type));
        quickBloxChatMessage.setBody(body);
        quickBloxChatMessage.setSaveToHistory(true); // Save in the dialog history
        quickBloxChatMessage.setDialogId(dialog.getDialogId()); // Assign to the dialog so that we can use this method to later fetch the corresponding dialog

        // Send this to QuickBlox
        dialog.getQuickBloxChat().sendMessage(quickBloxChatMessage);

        // Append to the dialog
        dialog.addMessage(quickBloxChatMessage);

        // The drop off has initiated, make this message look sent
        quickBloxChatMessage.setDateSent(System.currentTimeMillis() / 1000);

        dialog.notifyOnDataChangedListeners();
        quickBlox.notifyOnDataChangedListeners();

        // Push
        PushNotifications pushNotifications = new PushNotifications();
        pushNotifications.dialogId = dialog.getDialogId();
        pushNotifications.message = body;
        // The push goes to the recipient's GetSocial GUID, looked up by chat id.
        pushNotifications.users = Collections.singletonList(quickBlox.getSocialGuids.get(dialog.getRecipientId()));
        OperationHandler.getInstance().sendOperation(pushNotifications);
    }

    /**
     * Receive a message from a dialog, and tell any listeners
     */
    static void processMessage(QBChat quickBloxChat, QBChatMessage quickBloxChatMessage) throws QBResponseException, InterruptedException {
        // If it's a valid dialog message
        if (quickBloxChatMessage.getDialogId() != null) {
            // This message yet to be displayed
            if (quickBloxChatMessage.getDateSent() == 0) {
                quickBloxChatMessage.setDateSent(System.currentTimeMillis() / 1000);
            }

            // Find the corresponding dialog
            Dialog dialog = quickBlox.dialogs.get(quickBloxChatMessage.getDialogId());
            // A dialog fetched for this message already counts it as unread
            boolean counted = dialog == null;
            // This dialog now exists, so build it
            if (dialog == null) {
                // A message for an unknown dialog fetches that dialog and then resolves any
                // occupants not yet known.
                dialog = Procedures.getDialogByDialogId(quickBloxChatMessage.getDialogId(), null);
                getMissingUsers();
            }
            // The fetch returns only private dialogs, so another dialog's message is ignored
            if (dialog == null) {
                Log.i(LOG_TAG, "Chat message received for an unknown dialog, ignoring %s", quickBloxChatMessage);
                return;
            }
            // Assign the sender's Chat connection to the dialog
            dialog.setQuickBloxChat(quickBloxChat);

            // Only collect messages for dialogs that aren't blocked
            if (!quickBlox.blockedDialogs.isBlocked(dialog)) {
                // Collect
                if (counted) {
                    dialog.addMessages(dialog.getMessages().size(), Collections.singletonList(quickBloxChatMessage));
                }
                else {
                    dialog.addMessage(quickBloxChatMessage);
                }

                // Display
                dialog.notifyOnDataChangedListeners();
                quickBlox.notifyOnDataChangedListeners();
            }
            // This dialog is ignored, ignore this message
            else {
                Log.i(LOG_TAG, "Chat message received for a blocked dialog, ignoring %s", quickBloxChatMessage);
            }
        }
        // Ignore, dialog ID required
        else {
            Log.i(LOG_TAG, "Chat message received without a dialog ID, ignoring %s", quickBloxChatMessage);
        }
    }

    /**
     * Fetch all messages not already known, and tell any listeners
     */
    static void retrieveHistory(final Dialog dialog, final QuickBlox.OnHistoryRetrievedListener onHistoryRetrievedListener) throws QBResponseException {
        // This dialog isn't proper yet, so it has no history
        if (dialog.isFake()) {
            if (onHistoryRetrievedListener != null) {
                // A fake dialog reports zero retrieved messages without any request.
                GetSocial.getController().post(new Runnable() {
                    @Override
                    public void run() {
                        onHistoryRetrievedListener.onHistoryRetrieved(0);
                    }
                });
            }
        }
        // Get the history for this dialog
        else {
            QBRequestGetBuilder request = new QBRequestGetBuilder();
            request.setPagesLimit(HISTORY_PAGES_LIMIT);
            request.sortDesc("date_sent");
            // Loads older pages: up to HISTORY_PAGES_LIMIT messages sent before the oldest one
            // held (index 0). Repeated calls walk further back. With no messages held, the newest
            // page is fetched.
            if (dialog.getMessages().size() > 0) {
                request.lt("date_sent", dialog.getMessages().get(0).getDateSent());
            }

            List<QBChatMessage> messages = QBChatService.getDialogMessages(dialog.getQuickBloxDialog(), request, (Bundle) null);
            // Retrieved in most-recent first order, reverse for viewing
            Collections.reverse(messages);

            // Show history
            dialog.addMessages(0, messages);
            dialog.notifyOnDataChangedListeners();

            GetSocial.getController().post(new Runnable() {
                @Override
                public void run() {
                    if (onHistoryRetrievedListener != null) {
                        onHistoryRetrievedListener.onHistoryRetrieved(messages.size());
                    }
                }
            });
        }
    }

    // Block and unblock

    /**
     * Block a dialog from any new incoming messages and save to the database
     */
    static void block(Dialog dialog) throws QBResponseException {
        // Reload from the server before changing, so the block is applied to the latest stored
        // list rather than a stale local copy.
        getBlockedDialogs();

        quickBlox.blockedDialogs.block(dialog);

        // Save the blocked dialogs object
        QBCustomObject quickBloxCustomObject = quickBlox.blockedDialogs.getQuickBloxCustomObject();
        // No object id means the list was never stored, so it is created. Otherwise the existing
        // object is updated.
        if (quickBloxCustomObject.getCustomObjectId() == null) {
            QBCustomObjects.createObject(quickBloxCustomObject);
        }
        else {
            QBCustomObjects.updateObject(quickBloxCustomObject);
        }

        quickBlox.notifyOnDataChangedListeners();

        Log.i(LOG_TAG, "Dialog %s blocked", dialog.getDialogId());
    }

    /**
     * Unblock a dialog from any new incoming messages and save to the database
     */
    static void unblock(Dialog dialog) throws QBResponseException {
        // Same reload-then-save order as block.
        getBlockedDialogs();

        quickBlox.blockedDialogs.unblock(dialog);

        // Save the blocked dialogs object
        QBCustomObject quickBloxCustomObject = quickBlox.blockedDialogs.getQuickBloxCustomObject();
        if (quickBloxCustomObject.getCustomObjectId() == null) {
            QBCustomObjects.createObject(quickBloxCustomObject);
        }
        else {
            QBCustomObjects.updateObject(quickBloxCustomObject);
        }

        quickBlox.notifyOnDataChangedListeners();

        Log.i(LOG_TAG, "Dialog %s unblocked", dialog.getDialogId());
    }

    // Teardown

    /**
     * Kill the active instance
     */
    static void tearDown() {
        // Each step has its own catch, so a failure in one still lets the later steps run.
        try {
            quickBlox.quickBloxChatService.stopAutoSendPresence();
            quickBlox.quickBloxChatService.logout();
        }
        catch (Exception e) {
            Log.i(LOG_TAG, e, e.getMessage());
        }
        try {
            QBUsers.signOut();
        }
        catch (Exception e) {
            Log.i(LOG_TAG, e, e.getMessage());
        }
        try {
            QBAuth.deleteSession();
        }
        catch (Exception e) {
            Log.i(LOG_TAG, e, e.getMessage());
        }

        Log.i(LOG_TAG, "Chat connection torn down");
    }
}
