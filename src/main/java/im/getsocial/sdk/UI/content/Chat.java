/*
 * Shows one QuickBlox conversation as a message list stacked from the bottom, with a text input
 * below it. Each of the public constructors, taking a user guid, an Entity or a Dialog, leads to
 * handleDialog, either directly or after fetching the user, the dialog or its history.
 * handleDialog stores the dialog, installs a DialogAdapter, sets the title and reveals the input.
 * When there is no usable dialog, it shows a tooltip instead. Pulling down past the top loads
 * older history through OverscrollView, a long press offers to copy a message, and onPause resets
 * the unread count.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quickblox.chat.model.QBChatMessage;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.Input;
import im.getsocial.sdk.UI.components.LoadingIndicator;
import im.getsocial.sdk.UI.components.MultiTextView;
import im.getsocial.sdk.UI.components.OverscrollingListView;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetUser;
import im.getsocial.sdk.quickblox.Dialog;
import im.getsocial.sdk.quickblox.DialogAdapter;
import im.getsocial.sdk.quickblox.QuickBlox;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.SimpleStringAdapter;

@SuppressLint("ViewConstructor")
public class Chat extends ContentView implements AdapterView.OnItemLongClickListener {
	private QuickBlox quickBlox = QuickBlox.getInstance();

	private Utilities.Scaler scaler = new Utilities.Scaler(getContext());
	private MultiTextView emptyView;
	private OverscrollingListView overscrollingListView;

	private Input input;
	/**
	 * Becomes true once any title is set, so setDialog(null) keeps a display name already shown
	 * rather than replacing it with the generic list title.
	 */
	private boolean hasTitle;

	/**
	 * Stays null until a dialog is resolved, and remains null when none is found; the submit
	 * handler and onPause both check it.
	 */
	private Dialog dialog;

	/**
	 * Shows loading while the user is fetched by guid. Success continues through handleEntity, and
	 * failure goes straight to the no-dialog state.
	 */
	public Chat(Context context, String guid) {
		this(context);

		setLoading(true);

		GetUser getUser = new GetUser();
		getUser.guid = guid;

		getUser.setObserver(
			new OperationObserver(true) {
				@Override
				protected void onSuccess(OperationBase operation) {
					handleEntity(((GetUser)operation).user);
				}
				@Override
				protected void onFailure(OperationBase operation) {
					handleDialog(null);
				}
			});

		OperationHandler.getInstance().sendOperation(getUser);
	}

	public Chat(Context context, Entity entity) {
		this(context);
		handleEntity(entity);
	}

	public Chat(Context context, Dialog dialog) {
		this(context);

		// A dialog that has messages is shown at once. A null or empty one first goes through
		// handleNullOrEmptyDialog, which checks the recipient and fetches history.
		if (dialog != null && dialog.getMessages().size() != 0) {
			handleDialog(dialog);
		} else {
			handleNullOrEmptyDialog(dialog);
		}
	}

	private Chat(Context context) {
		super(context);

		// Height 0 with weight 1 lets the message area take all the space left by the other static
		// views, including the input added at the end.
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);

		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setLayoutParams(params);
		addStaticView(frameLayout);

		FrameLayout.LayoutParams frameLayoutParams  = new FrameLayout.LayoutParams(scaler.scale(213), scaler.scale(85), Gravity.CENTER | Gravity.BOTTOM);
		frameLayoutParams.bottomMargin = scaler.scale(10);

		emptyView = new MultiTextView(context);
		emptyView.setLayoutParams(frameLayoutParams);
		emptyView.setPadding(scaler.scale(10), 0, scaler.scale(10), scaler.scale(10));
		emptyView.setMaxLines(3);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		emptyView.setBackgroundDrawable(GetSocial.getInstance().getConfiguration().getDrawable("tooltip"));
		frameLayout.addView(emptyView);

		frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		overscrollingListView = new OverscrollingListView(context, new OverscrollView(context), null);
		overscrollingListView.setLayoutParams(frameLayoutParams);
		// Stacking from the bottom keeps a short conversation against the input, and normal
		// transcript mode scrolls to new messages when the list already shows its end.
		overscrollingListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		overscrollingListView.setStackFromBottom(true);

		overscrollingListView.setDivider(null);
		overscrollingListView.setOnItemLongClickListener(this);
		overscrollingListView.setCacheColorHint(Color.TRANSPARENT);

		frameLayout.addView(overscrollingListView);

		// Spacer above the first message
		AbsListView.LayoutParams absParams = new AbsListView.LayoutParams(0, scale(16));
		View view = new View(context);
		view.setLayoutParams(absParams);
		// The 16 px scaled height of this spacer is also added to the offset that onReleasedAt
		// uses when restoring the scroll position.
		overscrollingListView.addHeaderView(view);

		input = new Input(getContext(), Localisation.getStrings().ChatInputFieldPlaceholder, new Input.OnSubmitListener() {
			@Override
			public void onSubmit(Input input, String text) {
				// Before a dialog is resolved, or when none exists, submitted text is dropped and
				// the field is not cleared.
				if (dialog == null) return;
				quickBlox.sendMessage(1, text, dialog);
				input.clear();

				// The first sent message fades and shrinks the tooltip. The animation does not
				// change visibility by itself, so the listener sets GONE when it ends.
				if (emptyView.getVisibility() == View.VISIBLE) {
					AnimationSet animationSet = new AnimationSet(false);
					animationSet.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}

						public void onAnimationEnd(Animation animation) {
							emptyView.setVisibility(View.GONE);
						}
					});

					AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
					alphaAnimation.setDuration(400);
					alphaAnimation.setInterpolator(new LinearInterpolator());
					animationSet.addAnimation(alphaAnimation);

					ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnimation.setDuration(500);
					scaleAnimation.setInterpolator(new OvershootInterpolator());
					animationSet.addAnimation(scaleAnimation);

					emptyView.startAnimation(animationSet);
				}
			}
		});

		// Hidden until setDialog runs; setDialog shows it both when a dialog exists and when none
		// does.
		input.setVisibility(GONE);
		input.setContentDescription("Post Text Field");
		input.setKeepKeyBoardOpen(true);
		input.setLimit(1000);
		input.showTopDivider();
		addStaticView(input);
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		hasTitle = true;
	}

	private void handleEntity(final Entity entity) {
		// The entity's display name is shown right away, so the no-dialog state keeps it. The
		// dialog lookup by guid is then routed the same way as in the Dialog constructor.
		setTitle(entity.getEntityBasic().getDisplayName());
		hasTitle = true;
		setLoading(true);

		quickBlox.getDialog(entity.getEntityBasic().getGuid(), new QuickBlox.OnDialogListener() {
			@Override
			public void onDialog(Dialog d) {
				if (d != null && d.getMessages().size() != 0) {
					handleDialog(d);
				} else {
					handleNullOrEmptyDialog(d);
				}
			}
		});
	}

	private void handleNullOrEmptyDialog(final Dialog dialog) {
		// A recipient whose QuickBlox tags lack QuickBlox.versionTag is treated as having no chat,
		// the same as a missing dialog. Otherwise history is fetched first, and handleDialog runs
		// afterwards whether or not any messages arrived.
		if (dialog == null || !dialog.getRecipientQuickBloxUser().getTags().contains(QuickBlox.versionTag)) {
			handleDialog(null);
		} else {
			quickBlox.retrieveHistory(dialog, new QuickBlox.OnHistoryRetrievedListener() {
				@Override
				public void onHistoryRetrieved(int count) {
					// No messages added means the conversation has no history and gets the tooltip.
					if (count == 0) {
						emptyView.clear();
						// The [OTHER_USER_DISPLAY_NAME] placeholder in the tooltip text is
						// replaced by the display name stored under the dialog's recipient id.
						emptyView.addText(Localisation.getStrings().NewChatToolTip.replace("[OTHER_USER_DISPLAY_NAME]", quickBlox.getSocialUsers.get(dialog.getRecipientId()).getEntityBasic().getDisplayName()), GetSocial.getInstance().getConfiguration().getTextStyle("content"));
						emptyView.setVisibility(View.VISIBLE);

						// Fades in over 400 ms while scaling from 0 to 1 around the centre over
						// 500 ms; the overshoot interpolator briefly takes it past full size.
						AnimationSet animationSet = new AnimationSet(false);

						AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
						alphaAnimation.setDuration(400);
						alphaAnimation.setInterpolator(new LinearInterpolator());
						animationSet.addAnimation(alphaAnimation);

						ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						scaleAnimation.setDuration(500);
						scaleAnimation.setInterpolator(new OvershootInterpolator());
						animationSet.addAnimation(scaleAnimation);

						emptyView.startAnimation(animationSet);
					}
					handleDialog(dialog);
				}
			});
		}
	}

	/**
	 * Clears the loading state whatever the outcome, including when no dialog was found.
	 */
	private void handleDialog(Dialog dialog) {
		setDialog(dialog);
		setLoading(false);
	}

	private void setDialog(Dialog dialog) {
		this.dialog = dialog;

		// With no dialog, the generic title is set only if no title exists yet. The tooltip shows
		// the update message, and the input is shown disabled, so the screen keeps its chat layout
		// but nothing can be sent.
		if (dialog == null) {
			if (!hasTitle) setTitle(Localisation.getStrings().ChatListTitle);

			emptyView.clear();
			emptyView.addText(Localisation.getStrings().ChatMessageUpdateGame, GetSocial.getInstance().getConfiguration().getTextStyle("content"));
			emptyView.setVisibility(View.VISIBLE);

			AnimationSet animationSet = new AnimationSet(false);

			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(400);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			animationSet.addAnimation(alphaAnimation);

			ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(500);
			scaleAnimation.setInterpolator(new OvershootInterpolator());
			animationSet.addAnimation(scaleAnimation);

			emptyView.startAnimation(animationSet);

			input.setVisibility(View.VISIBLE);
			input.setEnabled(false);
			return;
		}

		// Every call installs a new adapter built from the given dialog.
		overscrollingListView.setAdapter(new DialogAdapter(dialog));

		// The dialog's own name replaces any earlier title, such as the entity's display name.
		setTitle(dialog.getName());
		hasTitle = true;

		input.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		builder.setAdapter(new SimpleStringAdapter(getContext(), new String[]{"Copy"}), new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
				((ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("message", ((QBChatMessage)parent.getItemAtPosition(position)).getBody()));
			}
		});

		AlertDialog d = builder.create();
		d.show();

		return true;
	}

	@Override
	public void onPause() {
		// Leaving the screen marks the conversation as read and notifies QuickBlox's data
		// listeners so that other views can update their counts.
		if (dialog != null) dialog.resetUnreadCount();
		quickBlox.notifyOnDataChangedListeners();
	}

	/**
	 * The header revealed when the list is pulled down past its top. point, 64 scaled px, is the
	 * pull distance that triggers loading older messages, and it is also the height of each of the
	 * header's two rows.
	 */
	private class OverscrollView extends LinearLayout implements OverscrollingListView.OnOverscrollListener {
		private TextView textView;
		private LoadingIndicator progressBar;
		private int point = scaler.scale(64);


		public OverscrollView(Context context) {
			super(context);

			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.BOTTOM);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, point);
			textView = new TextView(context);
			Utilities.setTextStyle(textView, GetSocial.getInstance().getConfiguration().getTextStyle("overscroll"));
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			addView(textView);

			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, point);
			progressBar = new LoadingIndicator(getContext());
			progressBar.setLayoutParams(params);
			progressBar.setPadding(scale(8), scale(8), scale(8), scale(8));
			progressBar.setVisibility(View.GONE);
			addView(progressBar);
		}

		@Override
		public void onVisiblePixelsChanged(int pixels) {
			textView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			if (pixels < point) textView.setText(Localisation.getStrings().PullDownToRefresh);
			else textView.setText(Localisation.getStrings().ReleaseToRefresh);
		}

		@Override
		public int onReleasedAt(int pixels, final OverscrollingListView.OnOverscrollActionDoneListener listener) {
			// A release short of point loads nothing and returns 0. At or past point, the hint is
			// replaced by the spinner, older history is requested, and point is returned.
			if (pixels >= point) {
				textView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);

				quickBlox.retrieveHistory(dialog, new QuickBlox.OnHistoryRetrievedListener() {
					@Override
					public void onHistoryRetrieved(int count) {
						progressBar.setVisibility(View.GONE);
						// Keep the previously first message in place after older ones are prepended
						overscrollingListView.setSelectionFromTop(count + 2, point + scale(16));
						// Posting defers the done callback to a later pass of the UI thread's
						// queue, after the selection change above has been issued.
						overscrollingListView.post(new Runnable() {
							@Override
							public void run() {
								listener.onOverscrollActionDone();
							}
						});
					}
				});

				return point;
			}
			return 0;
		}
	}
}
