/*
 * Thin static front over android.util.Log. Each method formats its message first, then hands it,
 * with any Throwable, to the platform call of the same level.
 */
package im.getsocial.sdk.util;

/**
 * android.util.Log with String.format patterns.
 */
public class Log {
    /**
     * Example: i(TAG, "%d of %d", 3, 5) logs "3 of 5". A pattern that asks for more arguments than
     * it is given makes String.format throw.
     */
    public static void i(String tag, String format, Object... args) {
        android.util.Log.i(tag, format(format, args));
    }

    public static void i(String tag, Throwable t, String format, Object... args) {
        android.util.Log.i(tag, format(format, args), t);
    }

    public static void v(String tag, String format, Object... args) {
        android.util.Log.v(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        android.util.Log.w(tag, format(format, args));
    }

    public static void w(String tag, Throwable t, String format, Object... args) {
        android.util.Log.w(tag, format(format, args), t);
    }

    public static void e(String tag, Throwable t, String format, Object... args) {
        android.util.Log.e(tag, format(format, args), t);
    }

    // Without arguments the pattern is logged as is, so a message holding '%' or null stays safe.
    private static String format(String format, Object[] args) {
        return format == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
