package im.getsocial.sdk.communication;

import im.getsocial.sdk.observers.CommunicationObserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request and, once submitted, its answer.
 */
public abstract class Communication {

    String method = "GET";
    JSONObject body;
    boolean useCacheRead, preferCache;
    CommunicationObserver observer;

    Communicator communicator;
    boolean fromCache;
    int responseCode;
    String responseBody;

    abstract String getUrl();

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public void setUseCacheRead(boolean useCacheRead) {
        this.useCacheRead = useCacheRead;
    }

    public void setPreferCache(boolean preferCache) {
        this.preferCache = preferCache;
    }

    public void setObserver(CommunicationObserver observer) {
        this.observer = observer;
    }

    // 0 when the server could not be reached
    public int getResponseCode() {
        return responseCode;
    }

    public JSONObject getResponseBodyAsJSONObject() throws JSONException {
        return new JSONObject(responseBody);
    }

    /**
     * Where the answer came from the cache, drops it and asks the server again through the same communicator.
     */
    public boolean forceRefresh() {
        if (!fromCache) {
            return false;
        }
        Communicator.cache.remove(getUrl());
        communicator.submit(this);
        return true;
    }
}
