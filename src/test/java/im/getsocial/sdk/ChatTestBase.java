package im.getsocial.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quickblox.core.QBBackend;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import im.getsocial.sdk.api.ApiServer;
import im.getsocial.sdk.quickblox.QuickBlox;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the library against the API stand-in and the QuickBlox stand-in, as a host does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ChatTestBase {
    protected static final ApiServer api = ApiServer.start();

    protected interface Condition {
        boolean met() throws Exception;
    }

    // Idles the main looper until the condition holds, in a bounded loop
    protected static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("Timed out waiting");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    // Starts the library as this user of the given game and waits until the chat is up
    protected static void startChat(String game, String user, String chatPassword) throws Exception {
        final QuickBlox quickBlox = QuickBlox.getInstance();
        quickBlox.tearDown();
        waitFor(new Condition() {
            public boolean met() {
                return !quickBlox.isUp();
            }
        });
        GetSocial.getInstance().start(context(), api.getAddress(), game, user, "secret-" + user, chatPassword);
        waitFor(new Condition() {
            public boolean met() {
                return quickBlox.isUp();
            }
        });
    }

    // Signs a user in to the chat stand-in, signing them up first where new, as that user's own client would
    protected static QBUser chatUser(String login) throws Exception {
        QBUser quickBloxUser = new QBUser();
        quickBloxUser.setLogin(login);
        quickBloxUser.setPassword("secret-" + login);
        try {
            return QBUsers.signIn(quickBloxUser);
        }
        catch (QBResponseException e) {
            return QBUsers.signUpSignInTask(quickBloxUser);
        }
    }

    // Sends a message from one chat user's device to another through the stand-in, and returns its dialog id
    protected static String sendAs(String from, String to, String body) throws Exception {
        return QBBackend.sendMessage(from, to, body);
    }

    // The texts of the shown views under this one
    protected static String screenText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(screenText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
