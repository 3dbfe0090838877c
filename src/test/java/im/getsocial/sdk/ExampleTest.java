/*
 * End-to-end run of the example host. It seeds a conversation on the chat backend and launches
 * ExampleActivity with the API address, game, user and secret as extras. It then polls the
 * window's visible text until the chat list has loaded, renders the window to target/example.png
 * and prints what the screen shows.
 */
package im.getsocial.sdk;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import im.getsocial.sdk.UI.content.ChatList;
import im.getsocial.sdk.example.ExampleActivity;
import im.getsocial.sdk.strings.Localisation;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's example: the host starts the library and the chat list shows the user's conversations.
 */
public class ExampleTest extends ChatTestBase {

    @Test
    public void showsTheChatList() throws Exception {
        // Both users must exist on the chat backend before bob can message alice; chatUser signs
        // each one up if new.
        chatUser("bob");
        chatUser("alice");
        sendAs("bob", "alice", "Fancy a game tonight?");

        Intent intent = new Intent(context(), ExampleActivity.class).putExtra("api", api.getAddress())
                .putExtra("game", "game-1").putExtra("user", "alice").putExtra("secret", "secret-alice");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        final View window = activity.getWindow().getDecorView();

        waitFor(new Condition() {
            public boolean met() {
                // Both the conversation's sender name and the start-chat button must be visible.
                // "bob" is expected to appear as "Bob Baker", the display name the API gives that
                // user.
                return screenText(window).contains("Bob Baker") && screenText(window).contains(Localisation.getStrings().ProfileSendChatMessageButton);
            }
        });
        // The controller's current screen must be the chat list itself, not a screen pushed on top
        // of it.
        assertTrue(GetSocial.getController().getCurrentView() instanceof ChatList);
        assertTrue(screenText(window).contains("Fancy a game tonight?"));

        // Draws the laid-out window into an ARGB bitmap and writes it as a lossless PNG. The
        // target directory is created first so the file can be opened.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen shows:\n" + screenText(window));
    }
}
