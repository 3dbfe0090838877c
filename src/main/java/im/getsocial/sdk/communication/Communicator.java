/*
 * Carries out the HTTP exchange for a Communication on the calling thread, with a cache of GET
 * answers keyed by URL. submit chooses between the cache and the network, writes the JSON body and
 * reads the answer. It then passes code, body and source to deliver, which fills the communication
 * and calls its observer. Network outcomes also update the shared connectivity flag in
 * OperationHandler, and the controller is told when that flag flips.
 */
package im.getsocial.sdk.communication;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.operation.OperationHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends communications synchronously on the calling thread.
 */
public class Communicator {

    // Kept 2xx answers of GET requests, by URL
    static final Map<String, String> cache = new ConcurrentHashMap<>();

    public void submit(Communication communication) {
        // Recorded so that forceRefresh can resubmit through this same communicator.
        communication.communicator = this;
        String url = communication.getUrl();
        // Only GET requests that opted into cache reads touch the cache, both for reading here and
        // for writing below.
        boolean cacheable = communication.useCacheRead && communication.method.equals("GET");
        String kept = cacheable ? cache.get(url) : null;

        // With preferCache, a kept answer is delivered as a 200 with no network call. Without it,
        // the kept answer is used only as the fallback when the connection fails.
        if (kept != null && communication.preferCache) {
            deliver(communication, 200, kept, true);
            return;
        }

        int code;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(communication.method);
            if (communication.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(communication.body.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            code = connection.getResponseCode();
            // Codes of 400 and up carry their body on the error stream; a null stream becomes an
            // empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            connection.disconnect();
        }
        catch (IOException e) {
            setConnectivity(false);
            if (kept != null) {
                deliver(communication, 200, kept, true);
            }
            else {
                // Code 0 marks an unreachable server; 0 / 100 is 0, so the observer is told of a
                // failure.
                deliver(communication, 0, null, false);
            }
            return;
        }

        setConnectivity(true);
        // Only 2xx answers are kept. A 204 (204 / 100 = 2) replaces the entry, while a 404 leaves
        // the previous one in place.
        if (cacheable && code / 100 == 2) {
            cache.put(url, body);
        }
        deliver(communication, code, body, false);
    }

    private static void deliver(Communication communication, int code, String body, boolean fromCache) {
        communication.responseCode = code;
        communication.responseBody = body;
        communication.fromCache = fromCache;
        if (communication.observer != null) {
            // Success is decided by the hundreds digit: 200 to 299 succeed, and anything else,
            // including 0, fails.
            communication.observer.call(communication, code / 100 == 2);
        }
    }

    /**
     * Synchronized so the check and the write happen together, and the controller hears
     * onNetworkStateChanged once per change rather than once per request.
     */
    private static synchronized void setConnectivity(boolean connected) {
        if (OperationHandler.connectivity != connected) {
            OperationHandler.connectivity = connected;
            GetSocial.getController().onNetworkStateChanged(connected);
        }
    }
}
