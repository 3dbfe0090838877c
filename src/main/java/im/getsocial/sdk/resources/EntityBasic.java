/*
 * Immutable id, display name and avatar of an entity, read with getString. Any missing key throws
 * JSONException, so the whole object fails to build.
 */
package im.getsocial.sdk.resources;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityBasic {

    private final String guid, displayName, avatar;

    public EntityBasic(JSONObject json) throws JSONException {
        guid = json.getString("guid");
        displayName = json.getString("displayName");
        avatar = json.getString("avatar");
    }

    public String getGuid() {
        return guid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }
}
