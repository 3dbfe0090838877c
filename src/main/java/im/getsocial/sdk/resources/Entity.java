/*
 * Reads an EntityBasic from the reply's nested "data" object. A missing or non-object "data"
 * throws JSONException.
 */
package im.getsocial.sdk.resources;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity {

    private final EntityBasic entityBasic;

    public Entity(JSONObject json) throws JSONException {
        entityBasic = new EntityBasic(json.getJSONObject("data"));
    }

    public EntityBasic getEntityBasic() {
        return entityBasic;
    }
}
