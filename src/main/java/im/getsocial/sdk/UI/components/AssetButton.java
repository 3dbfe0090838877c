/*
 * A clickable FrameLayout that draws a configuration bitmap stretched to its size, with a centered
 * TextView over it. Pressing swaps in the pressed bitmap and moves the text by the pressed offset;
 * releasing restores the normal bitmap and offset.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import im.getsocial.sdk.Configuration;
import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;

/**
 * A button drawn from two configuration images, normal and pressed, with its text over them.
 */
public class AssetButton extends FrameLayout {
	private ImageView imageView;
	private TextView textView;
	private Bitmap normal;
	private Bitmap pressed;
	private int normalOffset;
	private int pressedOffset;

	public AssetButton(Context context, String normalImage, String pressedImage) {
		super(context);
		setClickable(true);
		Configuration configuration = GetSocial.getInstance().getConfiguration();
		// Both bitmaps come from the configuration's shared cache, keyed by image name.
		normal = configuration.getBitmap(normalImage);
		pressed = configuration.getBitmap(pressedImage);

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(normal);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setPressed(boolean isPressed) {
		super.setPressed(isPressed);
		// Android calls setPressed as the touch state changes, so image and text follow the press
		// with no touch handling here.
		imageView.setImageBitmap(isPressed ? pressed : normal);
		textView.setTranslationY(isPressed ? pressedOffset : normalOffset);
	}

	public void setTextStyle(Configuration.TextStyle style) {
		Utilities.setTextStyle(textView, style);
	}

	public void setTextYOffsets(int normal, int pressed) {
		normalOffset = normal;
		pressedOffset = pressed;
		// Reapplying the current state shows new offsets at once; e.g. offsets 0 and 3 set while
		// pressed move the text 3 pixels down immediately.
		setPressed(isPressed());
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
