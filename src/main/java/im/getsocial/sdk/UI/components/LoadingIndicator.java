/*
 * An indeterminate spinning ProgressBar, used as the title bar's busy sign.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.widget.ProgressBar;

public class LoadingIndicator extends ProgressBar {
	public LoadingIndicator(Context context) {
		super(context);
		setIndeterminate(true);
	}
}
