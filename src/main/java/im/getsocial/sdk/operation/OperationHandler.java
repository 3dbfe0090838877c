/*
 * Runs operations off the calling thread. sendOperation queues execute on a shared cached pool, so
 * operations run concurrently with no order between them. The class also holds the connectivity
 * flag that Communicator writes.
 */
package im.getsocial.sdk.operation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class OperationHandler {

    private static final OperationHandler instance = new OperationHandler();

    // Whether the last request reached the server; the Communicator keeps it.
    public static volatile boolean connectivity = true;

    /**
     * Daemon threads named Operation, so idle pool threads don't keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Operation");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static OperationHandler getInstance() {
        return instance;
    }

    public void sendOperation(final OperationBase operation) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                operation.execute();
            }
        });
    }
}
