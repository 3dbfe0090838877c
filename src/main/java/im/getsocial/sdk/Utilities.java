/*
 * Helpers that turn density-independent sizes into whole pixels for the current screen and apply a
 * configured text style to a TextView.
 */
package im.getsocial.sdk;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class Utilities {
    public static class Scaler {
        private final float density;

        public Scaler(Context context) {
            density = context.getResources().getDisplayMetrics().density;
        }

        /**
         * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4.5,
         * which rounds to 5.
         */
        public int scale(int dp) {
            return Math.round(dp * density);
        }
    }

    public static void setTextStyle(TextView textView, Configuration.TextStyle textStyle) {
        // Sizes are in sp, so they follow the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.size);
        textView.setTextColor(textStyle.color);
    }
}
