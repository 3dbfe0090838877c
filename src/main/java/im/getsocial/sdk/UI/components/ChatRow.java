/*
 * Renders one chat message as a RelativeLayout holding an avatar, a bubble frame with a text view
 * and an image view, and a timestamp line. Callers choose the side and bubble style with isMine,
 * then fill the row through setMessage, setDate and setAvatar. Image loads run as GetImage
 * operations. Each request's observer is stored in the target view's tag, so only the latest
 * request for a view is applied. Loaded message images are kept in ChatImageCache, keyed by URL.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quickblox.chat.model.QBChatMessage;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.drawable.NinePatchDrawable;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.ChatImageCache;
import im.getsocial.sdk.util.CompatibilityManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatRow extends RelativeLayout {
	/**
	 * RelativeLayout rules refer to these IDs: the avatar aligns its bottom with ID_MESSAGE, and
	 * the date sits below it.
	 */
	private static final int ID_AVATAR = 1;
	private static final int ID_MESSAGE = 2;
	private static final int ID_DATE = 3;

	/**
	 * Loaded once when the class is initialised, so the GetSocial configuration must already be
	 * available then; every row shares it as the image placeholder.
	 */
	private static final Bitmap imagePlaceholder = GetSocial.getInstance().getConfiguration().getBitmap("imagePlaceholder");

	private FrameLayout frameLayout;
	private TextView messageTextView;
	private ImageView messageImage;
	private AvatarView avatar;
	private TextView dateView;

	/**
	 * Lets isMine tell a first call apart from a repeat of the current value.
	 */
	private boolean isMineWasCalled;
	private boolean isMine;
	private Utilities.Scaler scaler = new Utilities.Scaler(getContext());

	public ChatRow(Context context) {
		super(context);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		// A 36x36 scaled square aligned to the bottom of the message, so the avatar lines up with
		// the lower edge of a tall bubble.
		LayoutParams params = new LayoutParams(scaler.scale(36), scaler.scale(36));
		params.setMargins(scaler.scale(10), 0, 0, 0);
		params.addRule(ALIGN_BOTTOM, ID_MESSAGE);
		avatar = new AvatarView(context);
		avatar.setId(ID_AVATAR);
		avatar.setLayoutParams(params);
		avatar.setRoundSquare(true);
		addView(avatar);

		frameLayout = new FrameLayout(getContext());
		frameLayout.setId(ID_MESSAGE);
		frameLayout.setLayoutParams(params);
		addView(frameLayout);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(5));
		params.addRule(RIGHT_OF, ID_AVATAR);
		messageTextView = new TextView(context);
		Utilities.setTextStyle(messageTextView, GetSocial.getInstance().getConfiguration().getTextStyle("content"));
		messageTextView.setId(ID_MESSAGE);
		messageTextView.setLayoutParams(params);
		frameLayout.addView(messageTextView);

		// A fixed 182x140 scaled box with CENTER_CROP, so any bitmap fills the box and is cropped
		// rather than letterboxed.
		params = new LayoutParams(scaler.scale(182), scaler.scale(140));
		params.setMargins(scaler.scale(10), 0, scaler.scale(10), 0);
		messageImage = new ImageView(getContext());
		messageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		messageImage.setImageBitmap(imagePlaceholder);
		messageImage.setLayoutParams(params);
		frameLayout.addView(messageImage);

		dateView = new TextView(context);
		Utilities.setTextStyle(dateView, GetSocial.getInstance().getConfiguration().getTextStyle("timestamp"));
		dateView.setId(ID_DATE);
		dateView.setPadding(scaler.scale(1), scaler.scale(1), scaler.scale(1), scaler.scale(1));
		// The date view gets its placement rules only in isMine, so isMine must run before the row
		// is shown for the date to sit under the bubble.
		addView(dateView);
	}

	/**
	 * The first call always applies one branch; later calls apply a branch only when the value
	 * flips. Example: isMine(true) twice builds the right-hand layout once, and a following
	 * isMine(false) matches this.isMine && !mine and switches to the left-hand layout. Skipping
	 * repeats avoids reloading the nine-patch and rebuilding layout params.
	 */
	public void isMine(boolean mine) {
		if (!isMineWasCalled && mine || !this.isMine && mine) {
			setGravity(Gravity.RIGHT);
			NinePatchDrawable npd = NinePatchDrawable.createFromAsset(getResources(), "myChatNormal");
			CompatibilityManager.viewSetBackground(messageTextView, npd);
			// The text padding comes from the nine-patch's own padding, scaled, so the text stays
			// inside the bubble's content area.
			messageTextView.setPadding(scaler.scale(npd.paddings.left), scaler.scale(npd.paddings.top), scaler.scale(npd.paddings.right), scaler.scale(npd.paddings.bottom));
			Utilities.setTextStyle(messageTextView, GetSocial.getInstance().getConfiguration().getTextStyle("myChatNormal"));

			avatar.setVisibility(GONE);
			// Own messages show no avatar, and the bitmap is cleared so a row switched from the
			// other side does not keep the previous picture.
			avatar.setBitmap(null);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(scaler.scale(8), scaler.scale(4), scaler.scale(8), 0);
			params.addRule(ALIGN_PARENT_RIGHT);
			frameLayout.setLayoutParams(params);

			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(scaler.scale(12), scaler.scale(2), scaler.scale(12), scaler.scale(4));
			params.addRule(ALIGN_PARENT_RIGHT);
			params.addRule(BELOW, ID_MESSAGE);
			params.addRule(ALIGN_RIGHT, ID_MESSAGE);
			dateView.setLayoutParams(params);
		} else if (!isMineWasCalled && !mine || this.isMine && !mine) {
			setGravity(Gravity.LEFT);
			NinePatchDrawable npd = NinePatchDrawable.createFromAsset(getResources(), "theirChatNormal");
			CompatibilityManager.viewSetBackground(messageTextView, npd);
			messageTextView.setPadding(scaler.scale(npd.paddings.left), scaler.scale(npd.paddings.top), scaler.scale(npd.paddings.right), scaler.scale(npd.paddings.bottom));
			Utilities.setTextStyle(messageTextView, GetSocial.getInstance().getConfiguration().getTextStyle("theirChatNormal"));

			avatar.setVisibility(VISIBLE);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(scaler.scale(8), scaler.scale(4), scaler.scale(8), 0);
			params.addRule(RIGHT_OF, ID_AVATAR);
			frameLayout.setLayoutParams(params);

			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(scaler.scale(12), scaler.scale(2), scaler.scale(12), scaler.scale(4));
			params.addRule(RIGHT_OF, ID_AVATAR);
			params.addRule(BELOW, ID_MESSAGE);
			params.addRule(ALIGN_LEFT, ID_MESSAGE);
			dateView.setLayoutParams(params);
		}

		isMineWasCalled = true;
		this.isMine = mine;
		requestLayout();
	}


	/**
	 * Requests an image sized to the avatar's current width and height. The tag is set before the
	 * operation is sent, so it already identifies this request when the result arrives; a later
	 * setAvatar replaces the tag, and the identity check then drops the earlier result. A failure
	 * leaves the current bitmap in place.
	 */
	public void setAvatar(String url) {
		GetImage getImage = new GetImage(url, avatar.getWidth(), avatar.getHeight());

		OperationObserver obs =
			new OperationObserver(true) {
				@Override
				protected void onSuccess(OperationBase operation) {
					// Ignore results of requests superseded by a newer one
					if (avatar.getTag() == this) {
						avatar.setBitmap(((GetImage)operation).bitmap);
					}
				}

				@Override
				protected void onFailure(OperationBase operation) {
				}
			};

		getImage.setObserver(obs);
		avatar.setTag(obs);
		OperationHandler.getInstance().sendOperation(getImage);
	}


	/**
	 * The image view is hidden so that a row last used for an image shows only the text.
	 */
	public void setMessage(QBChatMessage message) {
		messageTextView.setVisibility(VISIBLE);
		messageImage.setVisibility(GONE);
		setText(message.getBody());
	}

	/**
	 * Produces "HH:mm" for today, "HH:mm, " plus the localised yesterday word for the previous
	 * day, and "HH:mm, d LLL" otherwise. A non-null name is put in front, as in "name, 14:05".
	 */
	public void setDate(String name, long date) {
		// Days are counted as whole local days since the epoch. For example, a message at 23:30 and
		// "now" at 00:10 the next day give difference 1. A future timestamp gives a negative
		// difference and falls through to the full format.
		long now = System.currentTimeMillis();
		// Adding the zone offset before dividing by 86400000, the number of milliseconds in a day,
		// aligns day boundaries with local midnight, so two times on the same local day get the
		// same number.
		long dateInDays = (now + TimeZone.getDefault().getOffset(now)) / 86400000L;
		long messageDateInDays = (date + TimeZone.getDefault().getOffset(date)) / 86400000L;
		long difference = dateInDays - messageDateInDays;

		String messageTime;

		if (difference == 0) {
			messageTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(date));
		} else if (difference == 1) {
			messageTime = new SimpleDateFormat("HH:mm, ", Locale.getDefault()).format(new Date(date)) + Localisation.getStrings().ChatViewTimestampYesterday;
		} else {
			messageTime = new SimpleDateFormat("HH:mm, d LLL", Locale.getDefault()).format(new Date(date));
		}

		if (name == null) {
			dateView.setText(messageTime);
		} else {
			dateView.setText(name + ", " + messageTime);
		}
	}


	/**
	 * URL of the image this row last asked to show; setText resets it to null for text rows.
	 */
	private String url;
	private void setText(String text) {
		url = null;
		messageTextView.setText(text);
	}

	/**
	 * On a cache hit, the cached bitmap is shown with no padding. On a miss, the placeholder is
	 * inset by 66x50 scaled padding inside the 182x140 box, which leaves a 50x40 area, so it
	 * appears small and centred. The image is then loaded with the same tag check as in setAvatar.
	 */
	private void setImage(String url) {
		this.url = url;

		if (ChatImageCache.get(url) != null) {
			messageImage.setPadding(0, 0, 0, 0);
			messageImage.setImageBitmap(ChatImageCache.get(url));
		} else {
			messageImage.setPadding(scaler.scale(66), scaler.scale(50), scaler.scale(66), scaler.scale(50));
			messageImage.setImageBitmap(imagePlaceholder);

			GetImage getImage = new GetImage(url, messageImage.getWidth(), messageImage.getHeight());

			OperationObserver obs =
				new OperationObserver(true) {
					@Override
					protected void onSuccess(OperationBase operation) {
						if (messageImage.getTag() == this) {
							// Only the newest request for this view is cached, keyed by the URL
							// passed to this call.
							ChatImageCache.add(url, ((GetImage)operation).bitmap);
							messageImage.setPadding(0, 0, 0, 0);
							messageImage.setImageBitmap(((GetImage)operation).bitmap);
						}
					}

					@Override
					protected void onFailure(OperationBase operation) {
					}
				};

			getImage.setObserver(obs);
			messageImage.setTag(obs);
			OperationHandler.getInstance().sendOperation(getImage);
		}
	}
}
