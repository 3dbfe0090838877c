/*
 * Operations that talk to the server each get their own Communicator.
 */
package im.getsocial.sdk.operation;

import im.getsocial.sdk.communication.Communicator;

public abstract class Operation extends OperationBase {

    protected Communicator communicator = new Communicator();
}
