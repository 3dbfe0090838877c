/*
 * Runs the chat engine as a singleton whose public methods only queue typed events. One daemon
 * worker thread takes events from the EventQueue, and handle dispatches each to Procedures, so
 * procedures never overlap. Chat state lives in concurrent maps that Procedures fill on the worker
 * and the list adapter reads from other threads. Incoming private-chat messages are also queued
 * rather than handled on the caller's thread. UI listeners are told of changes through the
 * controller's post.
 */
package im.getsocial.sdk.quickblox;

import android.util.SparseArray;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.QBGroupChatManager;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.QBPrivateChatManager;
import com.quickblox.chat.listeners.QBGroupChatManagerListener;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBPrivateChatManagerListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBSettings;
import com.quickblox.users.model.QBUser;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.util.EventQueue;
import im.getsocial.sdk.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat engine: holds the chat state and runs Procedures one at a time on its worker thread.
 */
public class QuickBlox implements QBPrivateChatManagerListener, QBGroupChatManagerListener, QBMessageListener<QBPrivateChat> {

    private static final String LOG_TAG = "QuickBlox";

    /**
     * Event type codes. Each equals the index of its name in the constructor's table, so a new
     * type needs a name at the same position.
     */
    private static final int START = 0, SEND_MESSAGE = 1, GET_DIALOG = 2, RETRIEVE_HISTORY = 3, BLOCK_DIALOG = 4, PROCESS_MESSAGE = 5, TEAR_DOWN = 6;

    // Default app credentials, used when the game's chat summary has none
    public static String appId = "1", authKey = "defaultAuthKey", authSecret = "defaultAuthSecret";
    public static String versionTag = "chat-2.0";

    private static final QuickBlox instance = new QuickBlox();

    /**
     * Volatile because the worker writes these during START and other threads may read them.
     */
    volatile QBUser quickBloxUser;
    volatile Session.Entity getSocialSessionUser;
    volatile Entity getSocialUser;
    volatile QBChatService quickBloxChatService;
    volatile QBPrivateChatManager quickBloxPrivateChatManager;
    volatile QBGroupChatManager quickBloxGroupChatManager;

    /**
     * Concurrent maps, because the worker fills and clears them while the adapter iterates dialogs
     * and queries getSocialUsers on another thread.
     */
    final Map<String, Dialog> dialogs = new ConcurrentHashMap<>();
    final BlockedDialogs blockedDialogs = new BlockedDialogs();
    /**
     * quickBloxIds and getSocialGuids run in opposite directions between string keys and integer
     * ids, and every START clears them all.
     */
    final Map<String, Integer> quickBloxIds = new ConcurrentHashMap<>();
    final Map<String, QBUser> quickBloxUsers = new ConcurrentHashMap<>();
    final Map<Integer, String> getSocialGuids = new ConcurrentHashMap<>();
    /**
     * Public because the adapter shows a dialog only when its recipient id has an entry here.
     */
    public final Map<Integer, Entity> getSocialUsers = new ConcurrentHashMap<>();

    /**
     * False from the moment a START is handled until every start step returns, and again after
     * tear-down; an exception in any step leaves it false.
     */
    private volatile boolean up;
    private final EventQueue eventQueue;
    /**
     * Copy-on-write lets the notify loop remove dead references while iterating, since its
     * iterator works on a snapshot.
     */
    private final List<WeakReference<Dialog.OnDataChangedListener>> onDataChangedListeners = new CopyOnWriteArrayList<>();

    public interface OnDialogListener {
        void onDialog(Dialog dialog);
    }

    public interface OnHistoryRetrievedListener {
        void onHistoryRetrieved(int count);
    }

    public static QuickBlox getInstance() {
        return instance;
    }

    private QuickBlox() {
        // Names each event type by its index, for the log
        String[] names = { "Start", "Send message", "Get dialog", "Retrieve history", "Block dialog", "Process message", "Tear down" };
        SparseArray<String> descriptions = new SparseArray<>();
        for (int i = 0; i < names.length; i++) {
            descriptions.put(i, names[i]);
        }
        eventQueue = new EventQueue(descriptions);

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // Null events are skipped, and the loop asks again.
                    EventQueue.Event event = eventQueue.getEvent();
                    if (event != null) {
                        try {
                            handle(event);
                        }
                        catch (Throwable t) {
                            // Catching Throwable keeps the single worker alive: the failed event
                            // is logged and the next one runs.
                            Log.e(LOG_TAG, t, "Failed: %s", event);
                        }
                    }
                }
            }
        }, LOG_TAG);
        // A daemon, so this endless loop doesn't keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    private void handle(EventQueue.Event event) throws Exception {
        // The array holds the arguments in the order addEvent received them, so the casts below
        // must match each public method's call.
        Object[] objects = event.objects;
        switch (event.type) {
            case START:
                // Cleared first so isUp reports false while the maps are rebuilt.
                up = false;
                getSocialSessionUser = (Session.Entity) objects[0];
                getSocialUser = (Entity) objects[1];
                // A start for another user begins clean
                dialogs.clear();
                blockedDialogs.setQbCustomObject(null);
                quickBloxIds.clear();
                quickBloxUsers.clear();
                getSocialGuids.clear();
                getSocialUsers.clear();

                // These run in this order on the worker; if one throws, the rest are skipped and
                // up stays false.
                Procedures.createSession();
                Procedures.signIn();
                Procedures.startChatService();
                Procedures.doBackwardsCompatibility();
                Procedures.getDialogs();
                Procedures.getMissingUsers();

                up = true;
                // Called after up is set, so listeners that check isUp see true.
                notifyOnDataChangedListeners();
                break;
            case SEND_MESSAGE:
                Procedures.sendMessage((Integer) objects[0], (String) objects[1], (Dialog) objects[2]);
                break;
            case GET_DIALOG:
                Procedures.getDialogByRecipientGuid((String) objects[0], (OnDialogListener) objects[1]);
                break;
            case RETRIEVE_HISTORY:
                Procedures.retrieveHistory((Dialog) objects[0], (OnHistoryRetrievedListener) objects[1]);
                break;
            case BLOCK_DIALOG:
                Procedures.block((Dialog) objects[0]);
                break;
            case PROCESS_MESSAGE:
                Procedures.processMessage((QBChat) objects[0], (QBChatMessage) objects[1]);
                break;
            case TEAR_DOWN:
                Procedures.tearDown();
                // Set only after tearDown returns; if tearDown throws, up keeps its earlier value.
                up = false;
                break;
        }
    }

    /**
     * Applies at once on the calling thread, not through the queue.
     */
    public void setCredentials(String appId, String authKey, String authSecret) {
        QBSettings.getInstance().setCredentials(appId, authKey, authSecret);
    }

    /**
     * Returns at once; completion shows through isUp and the data-changed listeners.
     */
    public void start(Session.Entity sessionUser, Entity user) {
        eventQueue.addEvent(START, sessionUser, user);
    }

    public boolean isUp() {
        return up;
    }

    /**
     * Like the other requests below, this only queues; the work happens later on the worker.
     */
    public void sendMessage(int type, String body, Dialog dialog) {
        eventQueue.addEvent(SEND_MESSAGE, type, body, dialog);
    }

    /**
     * The listener goes to Procedures.getDialogByRecipientGuid, which runs on the worker thread.
     */
    public void getDialog(String guid, OnDialogListener onDialogListener) {
        eventQueue.addEvent(GET_DIALOG, guid, onDialogListener);
    }

    public void retrieveHistory(Dialog dialog, OnHistoryRetrievedListener onHistoryRetrievedListener) {
        eventQueue.addEvent(RETRIEVE_HISTORY, dialog, onHistoryRetrievedListener);
    }

    public void blockDialog(Dialog dialog) {
        eventQueue.addEvent(BLOCK_DIALOG, dialog);
    }

    public void tearDown() {
        eventQueue.addEvent(TEAR_DOWN);
    }

    @Override
    public void chatCreated(QBPrivateChat chat, boolean createdLocally) {
        // A chat the other side opened delivers its messages here
        if (!createdLocally) {
            chat.addMessageListener(this);
        }
    }

    /**
     * Group chats get no message listener here, so their messages don't reach processMessage
     * through this class.
     */
    @Override
    public void chatCreated(QBGroupChat chat) {
    }

    @Override
    public void processMessage(QBPrivateChat chat, QBChatMessage message) {
        // Queued so message handling runs on the worker, alongside the other procedures, rather
        // than on the caller's thread.
        eventQueue.addEvent(PROCESS_MESSAGE, chat, message);
    }

    // Held weakly: the adapter lives as long as its screen
    public void addOnDataChangedListener(Dialog.OnDataChangedListener onDataChangedListener) {
        onDataChangedListeners.add(new WeakReference<>(onDataChangedListener));
    }

    public void notifyOnDataChangedListeners() {
        // Posted through the controller, so listeners run wherever that post runs them, not on the
        // worker.
        GetSocial.getController().post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<Dialog.OnDataChangedListener> listener : onDataChangedListeners) {
                    Dialog.OnDataChangedListener strongRef = listener.get();
                    if (strongRef != null) {
                        strongRef.onDataChanged();
                    }
                    else {
                        // Listeners that have been garbage-collected are dropped during the loop.
                        onDataChangedListeners.remove(listener);
                    }
                }
            }
        });
    }
}
