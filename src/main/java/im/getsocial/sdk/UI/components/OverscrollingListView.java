/*
 * Wraps an optional top view in a header container whose height follows a downward drag begun at
 * the top of the list, and adds an optional bottom view as a footer. onTouchEvent tracks the drag,
 * sets the container height and reports pixels to the top view when it implements
 * OnOverscrollListener; on release that listener returns the height to hold and later calls the
 * done listener to close it. Every touch event still reaches the ListView.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView whose top view, its first header, opens when the list is dragged down at its top.
 */
public class OverscrollingListView extends ListView {
	public interface OnOverscrollListener {
		void onVisiblePixelsChanged(int pixels);

		int onReleasedAt(int pixels, OnOverscrollActionDoneListener listener);
	}

	public interface OnOverscrollActionDoneListener {
		void onOverscrollActionDone();
	}

	private View top;
	private FrameLayout container;
	private int openHeight;
	private float startY;
	/**
	 * Current pull depth in pixels; 0 means no pull is in progress.
	 */
	private int pixels;

	private OnOverscrollActionDoneListener doneListener = new OnOverscrollActionDoneListener() {
		@Override
		public void onOverscrollActionDone() {
			setOpenHeight(0);
		}
	};

	public OverscrollingListView(Context context, View top, View bottom) {
		super(context);
		this.top = top;

		if (top != null) {
			// The list measures a header of height 0 as wrap content, so the container sets its
			// own height.
			container = new FrameLayout(context) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(openHeight, MeasureSpec.EXACTLY));
				}
			};
			container.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Bottom gravity reveals the top view's lower edge first as the container grows.
			container.addView(top, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			// Added as a non-selectable header.
			addHeaderView(container, null, false);
		}
		if (bottom != null) addFooterView(bottom);
	}

	private void setOpenHeight(int height) {
		openHeight = height;
		container.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (container != null) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					startY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					int distance = (int)(event.getY() - startY);
					// At the top means the first row is shown and its top is not above the list's
					// top padding, or the list has no children.
					boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
					// Until a pull starts, the drag is measured from the latest point at the top.
					if (pixels == 0 && (distance <= 0 || !atTop)) {
						startY = event.getY();
					} else {
						// Once pulling, moving above the start clamps to 0, which ends the pull so
						// the next move rebases; e.g. a start at y 100 and a move to 160 opens 60
						// pixels.
						pixels = Math.max(distance, 0);
						setOpenHeight(pixels);
						if (top instanceof OnOverscrollListener) ((OnOverscrollListener)top).onVisiblePixelsChanged(pixels);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Without a listener the header closes at once; with one, it stays at the
					// returned height until onOverscrollActionDone sets it to 0.
					if (pixels > 0) setOpenHeight(top instanceof OnOverscrollListener ? ((OnOverscrollListener)top).onReleasedAt(pixels, doneListener) : 0);
					pixels = 0;
					break;
			}
		}
		return super.onTouchEvent(event);
	}
}
