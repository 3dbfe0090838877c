/*
 * Holds the process-wide entry point: one GetSocial instance, one Controller, the application
 * context and a lazily loaded Configuration. start stores the API base address and the game and
 * user credentials in Session, then runs a chain of operations: CheckGameInfo, then on success
 * GetUser for the given user guid, then on success passes the stored user entity and the fetched
 * user to QuickBlox.getInstance().start. A failure at either step only logs a warning and ends the
 * chain.
 */
package im.getsocial.sdk;

import android.content.Context;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.CheckGameInfo;
import im.getsocial.sdk.operations.GetUser;
import im.getsocial.sdk.quickblox.QuickBlox;
import im.getsocial.sdk.util.Log;

public class GetSocial {
    private static final String LOG_TAG = "GetSocial";
    private static final GetSocial instance = new GetSocial();
    private static final Controller controller = new Controller();

    private Context applicationContext;
    private Configuration configuration;

    public static GetSocial getInstance() {
        return instance;
    }

    public static Controller getController() {
        return controller;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Synchronized so first callers on different threads share one Configuration rather than each
     * reading the file.
     */
    public synchronized Configuration getConfiguration() {
        if (configuration == null) {
            configuration = new Configuration();
        }
        return configuration;
    }

    public void start(Context context, String apiAddress, String gameGuid, final String userGuid, String userSecret, String chatPassword) {
        // The application context is kept instead of the passed one, so an activity passed here is
        // not held beyond its life.
        applicationContext = context.getApplicationContext();
        GetSocialCommunication.setBaseUrl(apiAddress);
        // The game entity carries only its guid; the user entity also carries the secret and the
        // chat password.
        Session.getInstance().set(new Session.Entity(Session.Entity.Type.GAME, gameGuid, null, null));
        Session.getInstance().set(new Session.Entity(Session.Entity.Type.USER, userGuid, userSecret, chatPassword));

        CheckGameInfo checkGameInfo = new CheckGameInfo();
        checkGameInfo.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                final GetUser getUser = new GetUser();
                getUser.guid = userGuid;
                getUser.setObserver(new OperationObserver(false) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        QuickBlox.getInstance().start(Session.getInstance().get(Session.Entity.Type.USER), getUser.user);
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        Log.w(LOG_TAG, "Getting user %s failed", userGuid);
                    }
                });
                OperationHandler.getInstance().sendOperation(getUser);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                Log.w(LOG_TAG, "Checking game info failed");
            }
        });
        OperationHandler.getInstance().sendOperation(checkGameInfo);
    }
}
