/*
 * Runs CheckGameInfo and the communication cache against a private API server. Each test points
 * the shared base URL at that server, and @After points it back. check() sets the session's game,
 * sends the operation and polls until the observer records success or failure. Reflection reads
 * private maps of GetImage and Session. The @After step undoes every global change (server URL,
 * default app id, connectivity flag) so later tests again see the shared server.
 */
package im.getsocial.sdk.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quickblox.auth.QBAuth;
import com.quickblox.core.exception.QBResponseException;

import im.getsocial.sdk.ChatTestBase;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.api.ApiServer;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.Communicator;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.quickblox.QuickBlox;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class CheckGameInfoTest extends ChatTestBase {
    /**
     * A fresh server for each test instance, stopped in restore.
     */
    private final ApiServer own = ApiServer.start();
    /**
     * Written by the observer callback and read by the polling loop; null means the operation
     * hasn't finished yet.
     */
    private volatile Boolean result;

    @After
    public void restore() {
        own.stop();
        QuickBlox.appId = "1";
        GetSocialCommunication.setBaseUrl(api.getAddress());
        // Reaching the server sets connectivity back to true
        new Communicator().submit(new GetSocialCommunication("users/u24"));
    }

    // With the defaults made unusable, only the server's credentials let a chat session be created
    @Test
    public void setsCredentialsAndPreloadsInviteImage() throws Exception {
        GetSocialCommunication.setBaseUrl(own.getAddress());
        // With the default app id gone, only credentials from the game check can make a chat
        // session work.
        QuickBlox.appId = null;
        CheckGameInfo checked = check("game-1");
        assertEquals("Marble Run", checked.game.getName());
        assertEquals("Tiny Forge", checked.developer.getDisplayName());
        // Index 1 is the WhatsApp provider that ChatListTest relies on.
        assertEquals("com.whatsapp", checked.inviteProviders.get(1).getPackageName());
        final String image = own.getAddress() + "images/invite1.png";
        waitFor(new Condition() {
            public boolean met() throws Exception {
                // GetImage's static "fetched" map gains the invite image's URL once the preload
                // completes.
                return map(GetImage.class, "fetched", null).containsKey(image);
            }
        });
        // game-2's answer supplies working chat credentials. Checking game-1 again leaves none
        // usable until appId is restored.
        check("game-2");
        assertTrue(chatSession());
        check("game-1");
        assertFalse(chatSession());
        QuickBlox.appId = "1";
        check("game-1");
        assertTrue(chatSession());
    }

    // No game, or a broken answer, fails; a broken kept answer is asked again from the server (unreachable here)
    @Test
    public void failsWithoutGameOrOnBrokenAnswer() throws Exception {
        GetSocialCommunication.setBaseUrl(own.getAddress());
        assertNull(check("game-broken"));
        own.stop();
        // Removing the session's game makes check(null) run with no game at all.
        map(Session.class, "entities", Session.getInstance()).remove(Session.Entity.Type.GAME);
        assertNull(check(null));
        // Failing for a missing game never reaches the network, so connectivity stays true.
        assertTrue(OperationHandler.connectivity);
        assertNull(check("game-broken"));
        // The kept answer for game-broken is broken, so the server is asked again, and it can't be
        // reached.
        assertFalse(OperationHandler.connectivity);
    }

    // preferCache reads the kept answer first; else the server is asked and the kept answer serves only when it can't be reached
    @Test
    public void usesKeptAnswersByTheCacheRules() throws Exception {
        GetSocialCommunication.setBaseUrl(own.getAddress());
        // The first read fills the kept answer for users/u23; the second must not report
        // forceRefresh.
        read(true, false);
        assertFalse(read(true, false).forceRefresh());
        own.stop();
        // preferCache serves the kept answer without trying the stopped server, so connectivity is
        // left true.
        assertEquals(200, read(true, true).getResponseCode());
        assertTrue(OperationHandler.connectivity);
        // Without preferCache the server is tried first; on failure the kept answer gives 200 and
        // connectivity drops.
        assertEquals(200, read(true, false).getResponseCode());
        assertFalse(OperationHandler.connectivity);
        // With no cache reads allowed and the server down, the response code stays 0.
        assertEquals(0, read(false, false).getResponseCode());
    }

    // The checked game info, or null on failure
    private CheckGameInfo check(String game) throws Exception {
        // A null game leaves the session's current game entity as it is.
        if (game != null) {
            Session.getInstance().set(new Session.Entity(Session.Entity.Type.GAME, game, null, null));
        }
        CheckGameInfo checkGameInfo = new CheckGameInfo();
        result = null;
        checkGameInfo.setObserver(new OperationObserver(false) {
            protected void onSuccess(OperationBase operation) {
                result = true;
            }

            protected void onFailure(OperationBase operation) {
                result = false;
            }
        });
        OperationHandler.getInstance().sendOperation(checkGameInfo);
        waitFor(new Condition() {
            public boolean met() {
                return result != null;
            }
        });
        // Unboxes the flag the wait left non-null: the operation on success, null on failure.
        return result ? checkGameInfo : null;
    }

    /**
     * Tries to open a chat session with whatever credentials are currently set; a
     * QBResponseException means they didn't work.
     */
    private static boolean chatSession() {
        try {
            QBAuth.createSession();
            return true;
        }
        catch (QBResponseException e) {
            return false;
        }
    }

    /**
     * Tests read the response fields straight after submit returns.
     */
    private static Communication read(boolean useCacheRead, boolean preferCache) {
        GetSocialCommunication communication = new GetSocialCommunication("users/u23");
        communication.setOperation(GetSocialCommunication.Operation.READ);
        communication.setUseCacheRead(useCacheRead);
        communication.setPreferCache(preferCache);
        new Communicator().submit(communication);
        return communication;
    }

    /**
     * Reads a private Map field by reflection; owner is null for a static field.
     */
    private static Map<?, ?> map(Class<?> type, String name, Object owner) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (Map<?, ?>) field.get(owner);
    }
}
