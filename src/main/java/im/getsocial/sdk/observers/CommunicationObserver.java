/*
 * Base for callbacks on a finished Communication. call picks onComplete or onFailure from the
 * success flag. It either runs the choice at once on the calling thread or hands it to the
 * controller's post, as set at construction.
 */
package im.getsocial.sdk.observers;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.communication.Communication;

public abstract class CommunicationObserver {

    private final boolean onMainThread;

    public CommunicationObserver(boolean onMainThread) {
        this.onMainThread = onMainThread;
    }

    protected abstract void onComplete(Communication communication);

    protected abstract void onFailure(Communication communication);

    public void call(final Communication communication, final boolean success) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (success) {
                    onComplete(communication);
                }
                else {
                    onFailure(communication);
                }
            }
        };
        // With false, the callback runs inside Communicator.submit, before submit returns.
        if (onMainThread) {
            GetSocial.getController().post(runnable);
        }
        else {
            runnable.run();
        }
    }
}
