/*
 * Holds the chat service's app credentials from a JSON summary. Missing keys read as empty strings
 * rather than failing, and hasCredentials reports whether all three arrived.
 */
package im.getsocial.sdk.resources;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSummary {

    private final String appId, authKey, authSecret;

    public ChatSummary(JSONObject json) throws JSONException {
        appId = json.optString("appId");
        authKey = json.optString("authKey");
        authSecret = json.optString("authSecret");
    }

    /**
     * False if any one of the three is empty, so partial credentials count as none.
     */
    public boolean hasCredentials() {
        return !appId.isEmpty() && !authKey.isEmpty() && !authSecret.isEmpty();
    }

    public String getQuickBloxAppId() {
        return appId;
    }

    public String getQuickBloxAppAuthKey() {
        return authKey;
    }

    public String getQuickBloxAppSecret() {
        return authSecret;
    }
}
