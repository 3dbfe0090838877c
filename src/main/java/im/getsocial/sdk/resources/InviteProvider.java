/*
 * One way to send an invite: a display name and the package of the app that the share intent is
 * aimed at. Both keys are required.
 */
package im.getsocial.sdk.resources;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteProvider {

    private final String name, packageName;

    public InviteProvider(JSONObject json) throws JSONException {
        name = json.getString("name");
        packageName = json.getString("packageName");
    }

    public String getName() {
        return name;
    }

    // The Android app to share through
    public String getPackageName() {
        return packageName;
    }
}
