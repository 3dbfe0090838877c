package im.getsocial.sdk.UI.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import im.getsocial.sdk.GetSocial;

/**
 * A configuration image with a 1-pixel nine-patch guide border, drawn stretched to its bounds:
 * the parts before the first and after the last stretch mark keep their size.
 */
public class NinePatchDrawable extends Drawable {
	public Rect paddings;

	private Bitmap bitmap;
	private int[] stretchX;
	private int[] stretchY;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public static NinePatchDrawable createFromAsset(Resources resources, String name) {
		return new NinePatchDrawable(GetSocial.getInstance().getConfiguration().getBitmap(name));
	}

	private NinePatchDrawable(Bitmap source) {
		int width = source.getWidth() - 2;
		int height = source.getHeight() - 2;
		bitmap = Bitmap.createBitmap(source, 1, 1, width, height);
		stretchX = marks(source, true, 0);
		stretchY = marks(source, false, 0);
		// Without content marks, the content area is the stretchable one
		int[] contentX = marks(source, true, height + 1);
		int[] contentY = marks(source, false, width + 1);
		if (contentX == null) contentX = stretchX;
		if (contentY == null) contentY = stretchY;
		paddings = new Rect(contentX[0], contentY[0], width - contentX[1], height - contentY[1]);
	}

	// Start and end (exclusive) of the black guide pixels along one border line, in the inner
	// image's coordinates; the whole length without stretch marks; null without content marks.
	private static int[] marks(Bitmap source, boolean horizontal, int line) {
		int length = (horizontal ? source.getWidth() : source.getHeight()) - 2;
		int[] range = null;
		for (int i = 0; i < length; i++) {
			if ((horizontal ? source.getPixel(i + 1, line) : source.getPixel(line, i + 1)) == Color.BLACK) {
				if (range == null) range = new int[] {i, i + 1};
				range[1] = i + 1;
			}
		}
		return range == null && line == 0 ? new int[] {0, length} : range;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] sourceX = {0, stretchX[0], stretchX[1], width};
		int[] sourceY = {0, stretchY[0], stretchY[1], height};
		int[] targetX = {bounds.left, bounds.left + stretchX[0], bounds.right - width + stretchX[1], bounds.right};
		int[] targetY = {bounds.top, bounds.top + stretchY[0], bounds.bottom - height + stretchY[1], bounds.bottom};
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				canvas.drawBitmap(bitmap, new Rect(sourceX[i], sourceY[j], sourceX[i + 1], sourceY[j + 1]), new Rect(targetX[i], targetY[j], targetX[i + 1], targetY[j + 1]), paint);
			}
		}
	}

	@Override
	public boolean getPadding(Rect padding) {
		padding.set(paddings);
		return true;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}
}
