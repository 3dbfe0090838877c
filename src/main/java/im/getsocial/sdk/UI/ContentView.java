/*
 * Base view for each screen the Controller stacks: a vertical layout with a title bar on top
 * holding a centered one-line title and a hidden loading spinner at its right, and below it
 * whatever subclasses add. The empty lifecycle methods are hooks the Controller calls: onResume
 * when the view is shown, onPause when it is covered or popped, onDestroy after it is popped, and
 * onNetworkStateChanged on the main thread.
 */
package im.getsocial.sdk.UI;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.Configuration;
import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.components.LoadingIndicator;
import im.getsocial.sdk.Utilities;

/**
 * A screen the controller shows: a title bar with a loading indicator, then the static views.
 */
public class ContentView extends LinearLayout {
	/**
	 * Field initializers run after super(context), so getContext() is already set here.
	 */
	private Utilities.Scaler scaler = new Utilities.Scaler(getContext());
	private TextView titleView;
	private LoadingIndicator loadingIndicator;

	public ContentView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		Configuration configuration = GetSocial.getInstance().getConfiguration();
		setBackgroundColor(configuration.getColor("background"));

		FrameLayout titleBar = new FrameLayout(context);
		titleBar.setBackgroundColor(configuration.getColor("titleBar"));
		addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, scale(44)));

		titleView = new TextView(context);
		Utilities.setTextStyle(titleView, configuration.getTextStyle("title"));
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		// Equal 44-unit padding on both sides keeps the centered title clear of the 44-unit
		// spinner at the right edge while staying centered.
		titleView.setPadding(scale(44), 0, scale(44), 0);
		titleBar.addView(titleView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		loadingIndicator = new LoadingIndicator(context);
		loadingIndicator.setPadding(scale(10), scale(10), scale(10), scale(10));
		loadingIndicator.setVisibility(GONE);
		titleBar.addView(loadingIndicator, new FrameLayout.LayoutParams(scale(44), scale(44), Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public void setLoading(boolean loading) {
		loadingIndicator.setVisibility(loading ? VISIBLE : GONE);
	}

	/**
	 * Views added here follow the title bar in the layout's vertical order.
	 */
	public void addStaticView(View view) {
		addView(view);
	}

	/**
	 * Pushes onto the global controller's stack, which pauses this view.
	 */
	public void next(ContentView view) {
		GetSocial.getController().next(view);
	}

	public int scale(int value) {
		return scaler.scale(value);
	}

	public void onResume() {}

	public void onPause() {}

	public void onDestroy() {}

	public void onNetworkStateChanged(boolean connected) {}
}
