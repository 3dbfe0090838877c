/*
 * A vertical, centered placeholder: an image above a title and a text, each text view styled from
 * configuration and padded 20 units at the sides and 10 on top. Callers fill it through the three
 * setters, with the image taken from the configuration's image cache by name.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;

/**
 * A centered placeholder: an image, a title and a text.
 */
public class EmptyView extends LinearLayout {
	private ImageView imageView;
	private TextView titleView;
	private TextView textView;

	public EmptyView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		imageView = new ImageView(context);
		addView(imageView);
		titleView = addTextView("emptyTitle");
		textView = addTextView("emptyText");
	}

	private TextView addTextView(String style) {
		Utilities.Scaler scaler = new Utilities.Scaler(getContext());
		TextView view = new TextView(getContext());
		Utilities.setTextStyle(view, GetSocial.getInstance().getConfiguration().getTextStyle(style));
		view.setGravity(Gravity.CENTER);
		view.setPadding(scaler.scale(20), scaler.scale(10), scaler.scale(20), 0);
		addView(view);
		return view;
	}

	public void setEmptyImage(String configurationImage) {
		// getBitmap throws IllegalStateException when the image cannot be read.
		imageView.setImageBitmap(GetSocial.getInstance().getConfiguration().getBitmap(configurationImage));
	}

	public void setEmptyTitle(String title) {
		titleView.setText(title);
	}

	public void setEmptyText(String text) {
		textView.setText(text);
	}
}
