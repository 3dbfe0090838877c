/*
 * Drives the QuickBlox chat engine through sign-in, migration of legacy conversations, fetching
 * users, sending, receiving, paging back through history, blocking dialogs and teardown. Each test
 * starts chat as a user, then checks the engine's fields against what the in-process QuickBlox
 * backend and API server hold. All tests share the one QuickBlox singleton, so quickBloxUser,
 * dialogs, getSocialGuids and blockedDialogs carry over from one startChat to the next. Fields are
 * read right after startChat returns. Anything delivered on another thread is awaited with waitFor
 * polling.
 */
package im.getsocial.sdk.quickblox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import im.getsocial.sdk.ChatTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The chat engine against the QuickBlox and API stand-ins.
 */
public class QuickBloxTest extends ChatTestBase {

    /**
     * The engine is a singleton, so every test reads the state that the latest startChat left in
     * it, whichever test ran that start.
     */
    private final QuickBlox quickBlox = QuickBlox.getInstance();

    @Test
    public void connects() throws Exception {
        // Starting twice as the same user must reuse one chat account, so the id taken after the
        // first start must equal the id after the second.
        startChat("game-1", "u01", null);
        int id = quickBlox.quickBloxUser.getId();
        startChat("game-1", "u01", null);
        assertEquals(id, (int) quickBlox.quickBloxUser.getId());

        // With an explicit password, the chat account is created with exactly that password.
        // Signing in directly with it must reach the engine's user, and any other password must be
        // refused.
        startChat("game-1", "u02", "chat-u02");
        QBUser user = new QBUser();
        user.setLogin("u02");
        user.setPassword("chat-u02");
        assertEquals(quickBlox.quickBloxUser.getId(), QBUsers.signIn(user).getId());
        user.setPassword("secret-u02");
        try {
            QBUsers.signIn(user);
            fail();
        }
        catch (QBResponseException expected) {
        }
    }

    @Test
    public void migratesOnce() throws Exception {
        // u04 creates a legacy conversation with u03, and then u03 starts chat. The start must
        // claim that conversation for u03, link it to a new dialog with u04, block that dialog and
        // tag the user.
        int user = chatUser("u03").getId();
        int other = chatUser("u04").getId(), third = chatUser("u05").getId();
        String legacy = conversation(other, user);
        startChat("game-1", "u03", null);

        Map<String, Object> fields = fields(legacy);
        // The migrator is stored as a string, so the int id is compared as "" + user.
        assertEquals("" + user, fields.get("migrator"));
        Dialog dialog = quickBlox.dialogs.get((String) fields.get("dialogId"));
        assertEquals(other, dialog.getRecipientId());
        // acceptedValues holds "0" for u03, the second participant, so the migrated dialog starts
        // out blocked.
        assertTrue(quickBlox.blockedDialogs.isBlocked(dialog));
        // The version tag marks migration as done, and the second half of the test depends on it
        // being set.
        assertTrue(quickBlox.quickBloxUser.getTags().contains(QuickBlox.versionTag));

        // Tagged: a later conversation stays unclaimed
        String later = conversation(third, user);
        startChat("game-1", "u03", null);
        assertNull(fields(later).get("migrator"));
        assertNull(fields(later).get("dialogId"));
    }

    @Test
    public void fetchesUsersInPages() throws Exception {
        // The partner list crosses a paging boundary when their GetSocial ids are fetched. The
        // expected size of 12 is one more than the eleven partners, and every partner's guid must
        // be present.
        List<String> partners = Arrays.asList("u05", "u07", "u08", "u09", "u10", "u11", "u12", "u13", "u14", "u15", "u16");
        chatUser("u06");
        for (String partner : partners) {
            chatUser(partner);
            sendAs(partner, "u06", "Hi u06");
        }
        startChat("game-1", "u06", null);
        assertTrue(quickBlox.getSocialGuids.values().containsAll(partners));
        assertEquals(12, quickBlox.getSocialUsers.size());
    }

    @Test
    public void sends() throws Exception {
        chatUser("u08");
        startChat("game-1", "u07", null);
        final Dialog[] dialog = new Dialog[1];
        // u08 has never talked to u07, so the dialog handed back asynchronously is a fake one with
        // no stored QuickBlox dialog behind it.
        quickBlox.getDialog("u08", new QuickBlox.OnDialogListener() {
            public void onDialog(Dialog d) {
                dialog[0] = d;
            }
        });
        waitFor(new Condition() {
            public boolean met() {
                return dialog[0] != null;
            }
        });
        assertTrue(dialog[0].isFake());

        // Sending on the fake dialog must create the real one. The same Dialog object must then be
        // registered under its new id, which assertSame checks, and a push must go to u08.
        quickBlox.sendMessage(1, "Hello u08", dialog[0]);
        waitForPush("u08", "Hello u08");
        assertSame(dialog[0], quickBlox.dialogs.get(dialog[0].getDialogId()));
        // Reading the stored history directly confirms that the message was saved, not only
        // pushed.
        List<QBChatMessage> history = QBChatService.getDialogMessages(dialog[0].getQuickBloxDialog(), new QBRequestGetBuilder(), null);
        assertEquals("Hello u08", history.get(0).getBody());

        // Blocking completes asynchronously. Once it has landed, sending another message in the
        // dialog must unblock it again.
        quickBlox.blockDialog(dialog[0]);
        waitFor(new Condition() {
            public boolean met() {
                return quickBlox.blockedDialogs.isBlocked(dialog[0]);
            }
        });
        quickBlox.sendMessage(1, "Unblocked", dialog[0]);
        waitForPush("u08", "Unblocked");
        assertFalse(quickBlox.blockedDialogs.isBlocked(dialog[0]));
    }

    @Test
    public void receives() throws Exception {
        chatUser("u09");
        chatUser("u10");
        int other = chatUser("u11").getId();
        // sendAs returns the dialog id, which is used below to look up the Dialog the engine built
        // for it.
        String known = sendAs("u10", "u09", "Hi u09");
        // A second start: each message still arrives once
        startChat("game-1", "u09", null);
        startChat("game-1", "u09", null);
        final Dialog dialog = quickBlox.dialogs.get(known);
        // These counts are snapshots, so the checks below measure only what the blocked message
        // and the newly opened dialog add.
        int unread = dialog.getUnreadMessageCount(), dialogs = quickBlox.dialogs.size();
        // Waiting for exactly one message shows that the second start left a single message
        // listener, not two that would each add the message.
        sendAs("u10", "u09", "Still there?");
        waitFor(new Condition() {
            public boolean met() {
                return dialog.getMessages().size() == 1;
            }
        });

        // Blocked, then the other side opens a dialog after the start
        quickBlox.blockDialog(dialog);
        // A message in a blocked dialog still raises the unread count by one but is not added to
        // its messages. The message count therefore stays at 1 while unread goes up by 1.
        sendAs("u10", "u09", "Blocked");
        final String unknown = sendAs("u11", "u09", "Hello");
        waitFor(new Condition() {
            public boolean met() {
                return quickBlox.dialogs.containsKey(unknown) && quickBlox.dialogs.get(unknown).getMessages().size() == 1;
            }
        });
        // The sender of a dialog that arrives after the start must have its GetSocial id looked up
        // as the dialog is added.
        assertEquals("u11", quickBlox.getSocialGuids.get(other));
        assertEquals(1, quickBlox.dialogs.get(unknown).getUnreadMessageCount());
        assertEquals(1, dialog.getMessages().size());
        assertEquals(unread + 1, dialog.getUnreadMessageCount());
        assertEquals(dialogs + 1, quickBlox.dialogs.size());

        // A dialog the private-only fetch doesn't return: the message is ignored
        QBChatMessage stray = new QBChatMessage();
        stray.setDialogId("unknown");
        // Calling the processing directly with a fresh chat skips delivery. The only thing tested
        // is that a dialog id the fetch can't resolve adds no dialog.
        Procedures.processMessage(new QBPrivateChat(), stray);
        assertEquals(dialogs + 1, quickBlox.dialogs.size());
    }

    @Test
    public void retrievesOlderHistory() throws Exception {
        String id = null;
        chatUser("u12");
        chatUser("u13");
        for (int i = 0; i < 5; i++) {
            id = sendAs("u13", "u12", "Old " + i);
        }
        // Sent dates are whole seconds. Waiting until the clock passes this second gives all 20
        // newer messages a later date than the 5 older ones, so the two pages split cleanly by
        // time.
        final long second = System.currentTimeMillis() / 1000;
        waitFor(new Condition() {
            public boolean met() {
                return System.currentTimeMillis() / 1000 > second;
            }
        });
        for (int i = 0; i < 20; i++) {
            sendAs("u13", "u12", "New " + i);
        }
        startChat("game-1", "u12", null);
        Dialog dialog = quickBlox.dialogs.get(id);
        // The first retrieval brings the 20 newest messages, with "New 0" first. The second
        // retrieval brings the remaining 5 and places them ahead, so "Old 0" ends up first of 25.
        assertEquals(20, history(dialog));
        assertEquals("New 0", dialog.getMessages().get(0).getBody());
        assertEquals(5, history(dialog));
        assertEquals("Old 0", dialog.getMessages().get(0).getBody());
        assertEquals(25, dialog.getMessages().size());
    }

    @Test
    public void blocksIntoOneObject() throws Exception {
        chatUser("u14");
        chatUser("u15");
        chatUser("u16");
        String first = sendAs("u15", "u14", "Hi u14");
        String second = sendAs("u16", "u14", "Hi u14");
        startChat("game-1", "u14", null);
        // Blocking two dialogs must leave one BlockedDialogs object for the user, created on the
        // first block and updated on the second, with ids listed in blocking order.
        List<QBCustomObject> created = blocked(first);
        assertEquals(1, created.size());
        List<QBCustomObject> updated = blocked(second);
        assertEquals(1, updated.size());
        assertEquals(created.get(0).getCustomObjectId(), updated.get(0).getCustomObjectId());
        assertEquals(Arrays.asList(first, second), updated.get(0).getFields().get("blockedDialogs"));
    }

    @Test
    public void blocksIntoAStoredObjectWithoutItsList() throws Exception {
        chatUser("u22");
        chatUser("u21");
        // A BlockedDialogs object without a blockedDialogs field is stored first. Blocking must
        // then fill in that object's list rather than store a second object.
        QBCustomObjects.createObject(new QBCustomObject("BlockedDialogs"));
        String dialog = sendAs("u22", "u21", "Hi u21");
        startChat("game-1", "u21", null);
        List<QBCustomObject> stored = blocked(dialog);
        assertEquals(1, stored.size());
        assertEquals(Arrays.asList(dialog), stored.get(0).getFields().get("blockedDialogs"));
    }

    @Test
    public void tearsDown() throws Exception {
        startChat("game-1", "u16", null);
        // Teardown logs the chat service out. After that, any send fails with
        // NotConnectedException.
        quickBlox.tearDown();
        waitFor(new Condition() {
            public boolean met() {
                return !quickBlox.isUp();
            }
        });
        try {
            new QBPrivateChat().sendMessage(new QBChatMessage());
            fail();
        }
        catch (SmackException.NotConnectedException expected) {
        }
    }

    // A legacy conversation of two chat users, blocked by the second, created by the first
    private static String conversation(int first, int second) throws Exception {
        QBCustomObject conversation = new QBCustomObject("Conversation");
        // Ids are stored as strings, and acceptedValues lines up with participants by position.
        conversation.put("participants", new ArrayList<>(Arrays.asList("" + first, "" + second)));
        conversation.put("acceptedValues", new ArrayList<>(Arrays.asList("1", "0")));
        QBCustomObjects.createObject(conversation);
        return conversation.getCustomObjectId();
    }

    private static Map<String, Object> fields(String id) throws Exception {
        QBRequestGetBuilder request = new QBRequestGetBuilder();
        request.eq("_id", id);
        // get(0) throws if no Conversation has this id, which fails the test.
        return QBCustomObjects.getObjects("Conversation", request, null).get(0).getFields();
    }

    /**
     * Polls the pushes that the API server recorded for one with this body whose first user is
     * guid.
     */
    private static void waitForPush(final String guid, final String body) throws Exception {
        waitFor(new Condition() {
            public boolean met() throws Exception {
                // The list is copied before iterating because the server appends to it from its
                // own thread while this loop runs.
                for (JSONObject push : new ArrayList<>(api.getPushNotifications())) {
                    if (push.getString("message").equals(body) && push.getJSONArray("users").getString(0).equals(guid)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    // Retrieves a page of history and returns how many messages came
    private int history(Dialog dialog) throws Exception {
        // -1 marks "not called yet", since a retrieval can legitimately report 0 messages.
        final int[] count = { -1 };
        quickBlox.retrieveHistory(dialog, new QuickBlox.OnHistoryRetrievedListener() {
            public void onHistoryRetrieved(int retrieved) {
                count[0] = retrieved;
            }
        });
        waitFor(new Condition() {
            public boolean met() {
                return count[0] >= 0;
            }
        });
        return count[0];
    }

    // Blocks the dialog and returns the user's stored BlockedDialogs objects once it is saved
    private List<QBCustomObject> blocked(final String dialogId) throws Exception {
        quickBlox.blockDialog(quickBlox.dialogs.get(dialogId));
        final QBRequestGetBuilder request = new QBRequestGetBuilder();
        request.eq("user_id", quickBlox.quickBloxUser.getId());
        waitFor(new Condition() {
            public boolean met() throws Exception {
                List<QBCustomObject> stored = QBCustomObjects.getObjects("BlockedDialogs", request, null);
                // The wait lasts until the list exists and holds this id, not just until an object
                // exists, because an object can be stored before its list is filled in.
                return !stored.isEmpty() && stored.get(0).getFields().get("blockedDialogs") instanceof List
                        && ((List<?>) stored.get(0).getFields().get("blockedDialogs")).contains(dialogId);
            }
        });
        return QBCustomObjects.getObjects("BlockedDialogs", request, null);
    }
}
