/*
 * Turns an API JSON reply into typed resource objects by calling each type's public JSONObject
 * constructor through reflection. The constructor reads all the fields; this class only decides
 * how many objects to build and keeps them in reply order for indexed access. Every failure
 * surfaces as ParsingException.
 */
package im.getsocial.sdk.resource;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds resources through their (JSONObject) constructor: one per element of a "data" array, else one from the object.
 */
public class ResourceFactory<T> {

    private final List<T> resources = new ArrayList<>();

    public ResourceFactory(Class<T> type, JSONObject json) throws ParsingException {
        try {
            Constructor<T> constructor = type.getConstructor(JSONObject.class);
            JSONArray data = json.optJSONArray("data");
            // A "data" value that is missing or not an array builds one resource from the whole
            // object. An empty "data" array yields zero resources.
            if (data == null) {
                resources.add(constructor.newInstance(json));
            }
            else {
                for (int i = 0; i < data.length(); i++) {
                    resources.add(constructor.newInstance(data.getJSONObject(i)));
                }
            }
        }
        catch (InvocationTargetException e) {
            // Passes on what the resource constructor itself threw, such as a JSONException for a
            // missing key, rather than the reflection wrapper.
            throw new ParsingException(e.getCause());
        }
        catch (JSONException | ReflectiveOperationException e) {
            // Covers a type without a public (JSONObject) constructor, a "data" element that isn't
            // an object, and other reflection failures.
            throw new ParsingException(e);
        }
    }

    public T get(int index) {
        return resources.get(index);
    }

    public int size() {
        return resources.size();
    }
}
