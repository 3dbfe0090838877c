/*
 * Base of every operation: subclasses implement execute and report their outcome through one
 * optional observer.
 */
package im.getsocial.sdk.operation;

import im.getsocial.sdk.observers.OperationObserver;

public abstract class OperationBase {

    /**
     * Holds one observer at most; setObserver replaces it, and with none set, results are dropped.
     */
    private OperationObserver observer;

    public abstract void execute();

    public void setObserver(OperationObserver observer) {
        this.observer = observer;
    }

    protected void callObserversOnSuccess() {
        if (observer != null) {
            observer.call(this, true);
        }
    }

    protected void callObserversOnFailure() {
        if (observer != null) {
            observer.call(this, false);
        }
    }
}
