/*
 * A vertical layout with an optional divider above a single-line EditText whose keyboard offers a
 * send action. Send, or a hardware enter down event, passes the current text to the listener when
 * the view is enabled and the text is not empty; the text stays in place until the caller calls
 * clear.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.Configuration;
import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;

/**
 * A single-line text field that hands its text to the listener on the send action.
 */
public class Input extends LinearLayout {
	public interface OnSubmitListener {
		void onSubmit(Input input, String text);
	}

	private EditText editText;
	private View divider;
	private boolean keepKeyBoardOpen;

	public Input(Context context, String placeholder, final OnSubmitListener listener) {
		super(context);
		setOrientation(VERTICAL);
		Configuration configuration = GetSocial.getInstance().getConfiguration();
		Utilities.Scaler scaler = new Utilities.Scaler(context);

		divider = new View(context);
		divider.setBackgroundColor(configuration.getColor("divider"));
		divider.setVisibility(GONE);
		// The divider is as tall as the configured divider dimension after scaling, and stays
		// hidden until showTopDivider.
		addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, configuration.getDimension("divider", scaler)));

		editText = new EditText(context);
		Utilities.setTextStyle(editText, configuration.getTextStyle("content"));
		editText.setHint(placeholder);
		editText.setSingleLine(true);
		editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware enter comes as a down and an up event; only the down submits.
				if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String text = editText.getText().toString();
					// The check uses the outer layout's enabled state, which setEnabled keeps in
					// step with the edit text.
					if (isEnabled() && text.length() > 0) listener.onSubmit(Input.this, text);
					// The return value tells the text view whether the action was consumed; false
					// lets its default handling of the action run, true stops it.
					return keepKeyBoardOpen;
				}
				return false;
			}
		});
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void clear() {
		editText.setText("");
	}

	public void setKeepKeyBoardOpen(boolean keepKeyBoardOpen) {
		this.keepKeyBoardOpen = keepKeyBoardOpen;
	}

	public void setLimit(int limit) {
		// Replaces all existing filters with one length cap; e.g. a limit of 140 blocks typing or
		// pasting beyond 140 characters.
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(limit)});
	}

	public void showTopDivider() {
		divider.setVisibility(VISIBLE);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		editText.setEnabled(enabled);
	}
}
