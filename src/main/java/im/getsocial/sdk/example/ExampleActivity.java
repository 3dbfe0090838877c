/*
 * Sample host activity. On creation it starts the library with credentials from the launching
 * intent, attaches the controller and pushes the chat list. Back presses go to the controller
 * first, and destruction queues the chat engine's tear-down.
 */
package im.getsocial.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.content.ChatList;
import im.getsocial.sdk.quickblox.QuickBlox;

/**
 * The host's part: starts the library with the settings it is given and shows the chat list.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras missing from the intent arrive here as null.
        GetSocial.getInstance().start(this, getIntent().getStringExtra("api"), getIntent().getStringExtra("game"),
                getIntent().getStringExtra("user"), getIntent().getStringExtra("secret"), getIntent().getStringExtra("chatPassword"));

        GetSocial.getController().attach(this);
        GetSocial.getController().next(new ChatList(this));
    }

    @Override
    public void onBackPressed() {
        // The activity finishes as usual only when the controller has nothing to go back to.
        if (!GetSocial.getController().back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        QuickBlox.getInstance().tearDown();
        super.onDestroy();
    }
}
