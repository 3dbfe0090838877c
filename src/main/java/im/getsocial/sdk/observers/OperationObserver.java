/*
 * Same dispatch as CommunicationObserver, one level up. An operation reports its outcome through
 * call, which runs onSuccess or onFailure either inline or through the controller's post.
 */
package im.getsocial.sdk.observers;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.operation.OperationBase;

public abstract class OperationObserver {

    private final boolean onMainThread;

    public OperationObserver(boolean onMainThread) {
        this.onMainThread = onMainThread;
    }

    protected abstract void onSuccess(OperationBase operation);

    protected abstract void onFailure(OperationBase operation);

    public void call(final OperationBase operation, final boolean success) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (success) {
                    onSuccess(operation);
                }
                else {
                    onFailure(operation);
                }
            }
        };
        // When built with true, the callback leaves the operation's thread and runs wherever the
        // controller's post runs it.
        if (onMainThread) {
            GetSocial.getController().post(runnable);
        }
        else {
            runnable.run();
        }
    }
}
