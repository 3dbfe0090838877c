/*
 * The game's name and invite image, both required keys. A missing key makes the constructor throw
 * JSONException.
 */
package im.getsocial.sdk.resources;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBasic {

    private final String name, inviteImage;

    public GameBasic(JSONObject json) throws JSONException {
        name = json.getString("name");
        inviteImage = json.getString("inviteImage");
    }

    public String getName() {
        return name;
    }

    public String getInviteImage() {
        return inviteImage;
    }
}
