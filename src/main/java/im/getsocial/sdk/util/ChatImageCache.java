package im.getsocial.sdk.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Chat images in memory, by url; the least recently used drop out first.
 */
public class ChatImageCache {
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);

    public static Bitmap get(String url) {
        return cache.get(url);
    }

    public static void add(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
