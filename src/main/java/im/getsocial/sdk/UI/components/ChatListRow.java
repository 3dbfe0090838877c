/*
 * Builds one list row: a 48-unit rounded avatar, a column with name and last message that takes
 * the leftover width, and a right-aligned column with the date and an unread badge. setDialog
 * fills the row from a Dialog and may run again when the list reuses the row; it starts an image
 * request for the dialog photo and tags the avatar with that request's observer, so only the
 * latest request sets the bitmap.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.quickblox.Dialog;
import im.getsocial.sdk.strings.Localisation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One chat list row: the dialog's photo, name, last message, its date and the unread count.
 */
public class ChatListRow extends LinearLayout {
	private AvatarView avatar;
	private TextView nameView;
	private TextView messageView;
	private TextView dateView;
	private TextView unreadView;
	private Utilities.Scaler scaler = new Utilities.Scaler(getContext());

	public ChatListRow(Context context) {
		super(context);
		// AbsListView params, because rows are handed to a list.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));

		avatar = new AvatarView(context);
		avatar.setRoundSquare(true);
		avatar.setLayoutParams(new LayoutParams(scaler.scale(48), scaler.scale(48)));
		addView(avatar);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		// Width 0 with weight 1 gives the text column all width the avatar and details leave, so
		// long names ellipsize instead of pushing the date out.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(scaler.scale(10), 0, scaler.scale(10), 0);
		texts.setLayoutParams(params);
		addView(texts);
		nameView = addTextView(texts, "listName");
		messageView = addTextView(texts, "listMessage");

		LinearLayout details = new LinearLayout(context);
		details.setOrientation(VERTICAL);
		details.setGravity(Gravity.RIGHT);
		addView(details);
		dateView = addTextView(details, "timestamp");
		// The badge reuses the timestamp style, then overrides it with white text on the
		// configured unread color.
		unreadView = addTextView(details, "timestamp");
		unreadView.setTextColor(Color.WHITE);
		unreadView.setBackgroundColor(GetSocial.getInstance().getConfiguration().getColor("unread"));
		unreadView.setPadding(scaler.scale(6), 0, scaler.scale(6), 0);
	}

	private TextView addTextView(LinearLayout parent, String style) {
		TextView textView = new TextView(getContext());
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		Utilities.setTextStyle(textView, GetSocial.getInstance().getConfiguration().getTextStyle(style));
		parent.addView(textView);
		return textView;
	}

	public void setDialog(Dialog dialog) {
		nameView.setText(dialog.getName());
		messageView.setText(dialog.getLastMessageBody());

		// Same day forms as ChatRow.setDate; the dialog's dates are seconds
		long date = dialog.getLastMessageDateSent() * 1000L;
		long now = System.currentTimeMillis();
		// Adding the zone offset before dividing by a day's milliseconds turns each time into a
		// local day number, so difference counts calendar days: a message at 23:30 yesterday read
		// at 10:00 today gives 1 although under 24 hours passed.
		long difference = (now + TimeZone.getDefault().getOffset(now)) / 86400000L - (date + TimeZone.getDefault().getOffset(date)) / 86400000L;
		// A zero time means the dialog has no message date, so the date text is cleared.
		if (date == 0) {
			dateView.setText(null);
		} else if (difference == 0) {
			dateView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(date)));
		} else if (difference == 1) {
			dateView.setText(new SimpleDateFormat("HH:mm, ", Locale.getDefault()).format(new Date(date)) + Localisation.getStrings().ChatViewTimestampYesterday);
		} else {
			dateView.setText(new SimpleDateFormat("HH:mm, d LLL", Locale.getDefault()).format(new Date(date)));
		}

		int unread = dialog.getUnreadMessageCount();
		unreadView.setText(String.valueOf(unread));
		// A count of 0 hides the badge.
		unreadView.setVisibility(unread > 0 ? VISIBLE : GONE);

		// A reused row drops the previous dialog's photo
		avatar.setBitmap(null);
		GetImage getImage = new GetImage(dialog.getPhoto(), scaler.scale(48), scaler.scale(48));
		OperationObserver obs =
			new OperationObserver(true) {
				@Override
				protected void onSuccess(OperationBase operation) {
					// Ignore results of requests superseded by a newer one
					if (avatar.getTag() == this) {
						avatar.setBitmap(((GetImage)operation).bitmap);
					}
				}

				// A failed request leaves the avatar empty.
				@Override
				protected void onFailure(OperationBase operation) {
				}
			};
		getImage.setObserver(obs);
		// The tag is set before the request is sent; a later setDialog replaces it, so the earlier
		// observer no longer matches.
		avatar.setTag(obs);
		OperationHandler.getInstance().sendOperation(getImage);
	}
}
