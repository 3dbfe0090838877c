/*
 * A TextView whose text is built up by appending pieces, each with its own size and color, after
 * clear empties it.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import im.getsocial.sdk.Configuration;

/**
 * A TextView whose text is built from pieces, each in its own style.
 */
public class MultiTextView extends TextView {
	public MultiTextView(Context context) {
		super(context);
	}

	public void clear() {
		setText("");
	}

	public void addText(String text, Configuration.TextStyle style) {
		// The builder copies the current text with its spans, so earlier pieces keep their styles.
		SpannableStringBuilder builder = new SpannableStringBuilder(getText());
		int start = builder.length();
		builder.append(text);
		// true makes the size density-independent; exclusive-exclusive spans cover only this
		// piece, so appending "Ann" then ": hi" styles 0 to 3 and 3 to 7 separately.
		builder.setSpan(new AbsoluteSizeSpan(style.size, true), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(style.color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(builder);
	}
}
