/*
 * A friend from a social provider: the provider, the user's id there, a display name and an
 * avatar. All four keys are required, and getString throws JSONException on any missing one, which
 * ResourceFactory reports as ParsingException.
 */
package im.getsocial.sdk.resources;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend {

    private final String provider, userProviderId, displayName, avatar;

    public Friend(JSONObject json) throws JSONException {
        provider = json.getString("provider");
        userProviderId = json.getString("userProviderId");
        displayName = json.getString("displayName");
        avatar = json.getString("avatar");
    }

    public String getProvider() {
        return provider;
    }

    public String getUserProviderId() {
        return userProviderId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }
}
