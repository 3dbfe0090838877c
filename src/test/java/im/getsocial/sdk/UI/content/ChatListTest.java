/*
 * Drives ChatList and the screens it leads to through the shared controller. Helpers attach a host
 * activity, push screens, find views by type depth-first, and poll until some text appears or
 * vanishes. Each test calls host() before show(), and the preceding startChat decides whose chats
 * the list shows. The controller and QuickBlox are process-wide, so each test first tears down or
 * restarts the chat to set its own starting state.
 */
package im.getsocial.sdk.UI.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import im.getsocial.sdk.ChatTestBase;
import im.getsocial.sdk.Controller;
import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.UI.components.LoadingIndicator;
import im.getsocial.sdk.quickblox.Dialog;
import im.getsocial.sdk.quickblox.QuickBlox;
import im.getsocial.sdk.strings.Localisation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatListTest extends ChatTestBase {
    /**
     * Process-wide controller and texts shared by these tests and, through static import, by
     * ChatTest.
     */
    static final Controller c = GetSocial.getController();
    static final Localisation.Strings s = Localisation.getStrings();

    /**
     * Builds a fully set-up plain Activity and attaches the shared controller to it, so that later
     * show() calls have a host to display in.
     */
    static Activity host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        c.attach(activity);
        return activity;
    }

    /**
     * Pushes the screen through the controller and returns it with its own type, so callers keep a
     * typed handle.
     */
    static <T extends ContentView> T show(T screen) {
        c.next(screen);
        return screen;
    }

    /**
     * Depth-first search that returns the first view of the type, the start view itself if it
     * matches, else null. Children are scanned only while the current view isn't a match.
     */
    static <T> T find(View view, Class<T> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /**
     * Polls until the text's presence equals shown, so one helper waits both for text to appear
     * and for it to vanish.
     */
    static void waitText(final View view, final String text, final boolean shown) throws Exception {
        waitFor(new Condition() {
            public boolean met() {
                return screenText(view).contains(text) == shown;
            }
        });
    }

    /**
     * Waits until the first AssetButton under the screen exists and shows the text, then returns
     * that first button. A screen with several such buttons must have the wanted one first.
     */
    static AssetButton button(final View screen, final String text) throws Exception {
        waitFor(new Condition() {
            public boolean met() {
                return find(screen, AssetButton.class) != null && screenText(find(screen, AssetButton.class)).contains(text);
            }
        });
        return find(screen, AssetButton.class);
    }

    @Test
    public void showsItsStatesAndTheInviteButton() throws Exception {
        // The chat is torn down first so the list opens with no chat session and its spinner can
        // be seen.
        final QuickBlox quickBlox = QuickBlox.getInstance();
        quickBlox.tearDown();
        waitFor(new Condition() {
            public boolean met() {
                return !quickBlox.isUp();
            }
        });
        Activity activity = host();
        final ChatList list = show(new ChatList(activity));
        final LoadingIndicator spinner = find(list, LoadingIndicator.class);
        waitFor(new Condition() {
            public boolean met() {
                return spinner.getVisibility() == View.VISIBLE;
            }
        });

        // u17 has no conversations, so once the chat is up the list swaps the spinner for the
        // empty placeholder.
        startChat("game-1", "u17", null);
        waitText(list, s.ChatListPlaceholderTitle, true);
        assertEquals(View.GONE, spinner.getVisibility());
        button(list, s.InviteFriends).performClick();
        // Inviting shares the game's invite text through the chosen provider's app
        SmartInvite invite = (SmartInvite) c.getCurrentView();
        waitText(invite, "WhatsApp", true);
        // Position 1 is WhatsApp in game-1's provider list, as CheckGameInfoTest also asserts.
        find(invite, ListView.class).performItemClick(null, 1, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Marble Run"));

        // After returning to the list, a lost network replaces both the placeholder and the invite
        // button with the connection-lost message.
        c.back();
        c.onNetworkStateChanged(false);
        waitFor(new Condition() {
            public boolean met() {
                String text = screenText(list);
                return text.contains(s.ConnectionLostTitle) && !text.contains(s.ChatListPlaceholderTitle) && !text.contains(s.InviteFriends);
            }
        });
    }

    @Test
    public void startsAChatWithAFriend() throws Exception {
        startChat("game-1", "alice", null);
        ChatList list = show(new ChatList(host()));
        button(list, s.ProfileSendChatMessageButton).performClick();
        FriendList friends = (FriendList) c.getCurrentView();
        waitText(friends, "Bob Baker", true);
        ListView listView = find(friends, ListView.class);
        int i = 0;
        // FriendList items are display-name strings; the scan stops at Bob's position.
        while (!listView.getItemAtPosition(i).equals("Bob Baker")) {
            i++;
        }
        listView.performItemClick(null, i, 0);
        // The chat opens asynchronously, so the test waits for a Chat screen titled with the
        // friend's name.
        waitFor(new Condition() {
            public boolean met() {
                return c.getCurrentView() instanceof Chat && ((Chat) c.getCurrentView()).getTitle().equals("Bob Baker");
            }
        });
    }

    @Test
    public void opensARowsChatAndBlocksIt() throws Exception {
        // alice must exist on the chat backend before u18 can message her.
        chatUser("alice");
        startChat("game-1", "u18", null);
        sendAs("u18", "alice", "Hi from 18");
        // Starting as alice last makes the list show her conversations, including the one just
        // sent by u18.
        startChat("game-1", "alice", null);
        ChatList list = show(new ChatList(host()));
        ListView listView = find(list, ListView.class);
        waitText(listView, "User 18", true);
        int i = 0;
        // ChatList items are Dialog objects, unlike the strings in FriendList.
        while (!((Dialog) listView.getItemAtPosition(i)).getName().equals("User 18")) {
            i++;
        }
        Dialog dialog = (Dialog) listView.getItemAtPosition(i);
        // alice hasn't opened the chat yet, so the message still counts as unread.
        assertTrue(dialog.getUnreadMessageCount() > 0);

        listView.performItemClick(null, i, 0);
        waitText(c.getCurrentView(), "Hi from 18", true);
        // Leaving the chat resets the row's unread count
        c.back();
        // Checks the same Dialog object read before opening, so the reset has to change the row's
        // own object.
        assertEquals(0, dialog.getUnreadMessageCount());

        waitText(listView, "User 18", true);
        // Converts the adapter position to a child index, for example position 3 with first
        // visible position 1 is child 2. The long press opens a menu whose first item removes the
        // conversation from the list.
        listView.getChildAt(i - listView.getFirstVisiblePosition()).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        waitText(listView, "User 18", false);
    }
}
