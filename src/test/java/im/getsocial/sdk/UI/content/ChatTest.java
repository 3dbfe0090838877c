/*
 * Exercises the Chat screen using ChatListTest's helpers. It covers the disabled state when there
 * is no dialog, history loaded in pages by pull distance, copying a message through its long-press
 * menu, and sending from the keyboard's send action. The second test is order-bound: each wait
 * pins the row count that the step before it must produce.
 */
package im.getsocial.sdk.UI.content;

import static im.getsocial.sdk.UI.content.ChatListTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.quickblox.chat.model.QBChatMessage;

import im.getsocial.sdk.ChatTestBase;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.OverscrollingListView;
import im.getsocial.sdk.quickblox.Dialog;
import im.getsocial.sdk.quickblox.QuickBlox;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatTest extends ChatTestBase {

    // Drags the list down by the distance and lets go
    static void pull(View view, int distance) {
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 3; i++) {
            // Event times are 0, 1 and 2 ms. x stays at 10 and only y moves, from 10 down to 10 +
            // distance on the move and the release.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 10, i == 0 ? 10 : 10 + distance, 0));
        }
    }

    @Test
    public void withoutADialogShowsTheUpdateTooltipAndDisablesInput() throws Exception {
        // The cast selects the Dialog overload of the constructor rather than the one taking a
        // user id.
        Chat chat = show(new Chat(host(), (Dialog) null));
        // With no dialog the screen shows the update-the-game text, and the input field is off.
        assertTrue(screenText(chat).contains(s.ChatMessageUpdateGame));
        assertFalse(find(chat, EditText.class).isEnabled());
    }

    @Test
    public void pullsOlderHistoryCopiesAndSends() throws Exception {
        chatUser("u20");
        startChat("game-1", "u19", null);
        for (int i = 0; i < 25; i++) {
            // The pause leaves m0 to m4 at least a second older than m5 to m24.
            Thread.sleep(i == 5 ? 1100 : 0);
            sendAs("u19", "u20", "m" + i);
        }
        startChat("game-1", "u20", null);
        Activity activity = host();
        // A plain screen is shown first, so the Chat goes on top of another screen.
        show(new ContentView(activity));
        final Chat chat = show(new Chat(activity, "u19"));
        final ListView listView = find(chat, OverscrollingListView.class);
        waitFor(new Condition() {
            public boolean met() {
                // The list holds two rows more than messages: 22 here while the dialog holds 20
                // messages, and 27 once all 25 are in.
                return listView.getCount() == 22;
            }
        });
        listView.setSelection(0);
        waitFor(new Condition() {
            public boolean met() {
                return listView.getFirstVisiblePosition() == 0;
            }
        });
        // One pixel short of the scaled 64 threshold, so the dialog must still hold only 20
        // messages afterwards.
        pull(listView, chat.scale(64) - 1);
        final Dialog[] dialog = new Dialog[1];
        // Queued behind any history load the short pull started
        QuickBlox.getInstance().getDialog("u19", new QuickBlox.OnDialogListener() {
            public void onDialog(Dialog d) {
                dialog[0] = d;
            }
        });
        waitFor(new Condition() {
            public boolean met() {
                return dialog[0] != null;
            }
        });
        assertEquals(20, dialog[0].getMessages().size());
        // The full distance loads the older five messages, giving 25 messages and 27 rows.
        pull(listView, chat.scale(64));
        waitFor(new Condition() {
            public boolean met() {
                return listView.getCount() == 27;
            }
        });

        View row = listView.getChildAt(listView.getChildCount() - 1);
        row.performLongClick();
        // The menu's first item copies the row's message body to the clipboard.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(((QBChatMessage) listView.getItemAtPosition(listView.getPositionForView(row))).getBody(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        EditText editText = find(chat, EditText.class);
        editText.setText("Hello 19");
        // The keyboard's send action sends the typed text, which becomes the new last row at index
        // 27.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(new Condition() {
            public boolean met() {
                return listView.getCount() == 28 && ((QBChatMessage) listView.getItemAtPosition(27)).getBody().equals("Hello 19");
            }
        });
    }
}
