/*
 * Picks the background setter by API level: setBackground exists only from API 16, so older
 * devices fall back to the deprecated setBackgroundDrawable.
 */
package im.getsocial.sdk.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class CompatibilityManager {
    @SuppressWarnings("deprecation")
    public static void viewSetBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
