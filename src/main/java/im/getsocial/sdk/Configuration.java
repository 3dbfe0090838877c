/*
 * Loads configuration.json from the class path once, in the constructor, and answers look-ups into
 * its flags, images, textStyles, dimensions and colors objects. Images are decoded from the images
 * folder beside the JSON on first request and kept in a map keyed by configuration name, so later
 * requests for a name reuse the decoded result. TextStyle pairs a text size with a parsed color
 * for the views that apply styles.
 */
package im.getsocial.sdk;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The look and the flags, read from configuration.json and the images beside it on the class path.
 */
public class Configuration {
    private static final String PATH = "/im/getsocial/sdk/";

    /**
     * The whole parsed file; every getter reads one named object inside it.
     */
    private final JSONObject json;
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    Configuration() {
        try (InputStream in = Configuration.class.getResourceAsStream(PATH + "configuration.json")) {
            // The \A delimiter makes next() return the whole stream as a single token.
            json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unreadable configuration", e);
        }
    }

    public boolean getFlag(String name) {
        return json.optJSONObject("flags").optBoolean(name);
    }

    /**
     * Synchronized so two threads asking for the same name cannot both decode it or race on the
     * HashMap.
     */
    public synchronized Bitmap getBitmap(String name) {
        // A name is decoded at most once: containsKey also holds when decodeStream returned null,
        // so a failed decode stays cached as null.
        if (!bitmaps.containsKey(name)) {
            try (InputStream in = Configuration.class.getResourceAsStream(PATH + "images/" + json.optJSONObject("images").optString(name))) {
                bitmaps.put(name, BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                throw new IllegalStateException("Unreadable image " + name, e);
            }
        }
        return bitmaps.get(name);
    }

    public Drawable getDrawable(String name) {
        return new BitmapDrawable(Resources.getSystem(), getBitmap(name));
    }

    public TextStyle getTextStyle(String name) {
        JSONObject style = json.optJSONObject("textStyles").optJSONObject(name);
        // Both values come from the named entry in textStyles; the size is passed on unscaled.
        return new TextStyle(style.optInt("size"), Color.parseColor(style.optString("color")));
    }

    public int getDimension(String name, Utilities.Scaler scaler) {
        // The configured number goes through the caller's scaler before it is returned.
        return scaler.scale(json.optJSONObject("dimensions").optInt(name));
    }

    public int getColor(String name) {
        // Color.parseColor takes forms such as #RRGGBB and throws IllegalArgumentException on a
        // string it cannot read.
        return Color.parseColor(json.optJSONObject("colors").optString(name));
    }

    public static class TextStyle {
        public final int size;
        public final int color;

        public TextStyle(int size, int color) {
            this.size = size;
            this.color = color;
        }
    }
}
