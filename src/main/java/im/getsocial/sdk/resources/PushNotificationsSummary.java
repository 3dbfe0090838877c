/*
 * Reads the required "enabled" flag with getBoolean, which throws JSONException when it is missing
 * or unreadable.
 */
package im.getsocial.sdk.resources;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationsSummary {

    private final boolean enabled;

    public PushNotificationsSummary(JSONObject json) throws JSONException {
        enabled = json.getBoolean("enabled");
    }
}
