/*
 * An ImageView that crops its image to fill and, when round-square mode is on, clips drawing to a
 * rounded rectangle.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class AvatarView extends ImageView {
	private boolean roundSquare;
	private Path path = new Path();

	public AvatarView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setRoundSquare(boolean roundSquare) {
		this.roundSquare = roundSquare;
		// The redraw makes the change of shape show.
		invalidate();
	}

	public void setBitmap(Bitmap bitmap) {
		// A null bitmap clears the image.
		setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (roundSquare) {
			// Corner radius: a fifth of the width
			path.reset();
			// For a 48-pixel-wide view the radius is 9.6 pixels; the single Path is reset and
			// reused on every draw.
			path.addRoundRect(0, 0, getWidth(), getHeight(), getWidth() / 5f, getWidth() / 5f, Path.Direction.CW);
			canvas.clipPath(path);
		}
		super.onDraw(canvas);
	}
}
