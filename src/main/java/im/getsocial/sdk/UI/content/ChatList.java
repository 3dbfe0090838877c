/*
 * Shows the user's chat dialogs in a list backed by a QuickBloxAdapter, with two stacked
 * placeholders for "no chats" and "no connection". Every connectivity change and every adapter
 * data change runs onNetworkStateChanged, which sets the loading state and placeholders and
 * rebuilds an optional bottom button. That button comes from a friends summary request: with zero
 * friends it opens SmartInvite, otherwise a FriendList whose selection resolves a guid and opens a
 * Chat. The active flag, set by onResume and onPause, gates the button taps, and onDestroy
 * unregisters the observer the constructor registers.
 */
package im.getsocial.sdk.UI.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.UI.components.EmptyView;
import im.getsocial.sdk.UI.components.OverscrollingListView;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetFriendsOnProviderSummary;
import im.getsocial.sdk.operations.GetGuid;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.quickblox.Dialog;
import im.getsocial.sdk.quickblox.QuickBlox;
import im.getsocial.sdk.quickblox.QuickBloxAdapter;
import im.getsocial.sdk.resources.Friend;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.SimpleStringAdapter;

public class ChatList extends ContentView
{
	private QuickBlox quickBlox = QuickBlox.getInstance();
	private QuickBloxAdapter quickBloxAdapter = new QuickBloxAdapter();
	
	/**
	 * Child 0 is always the list; when a button is shown, child 1 is its divider and child 2 the
	 * button, the layout removeButton depends on.
	 */
	private LinearLayout linearLayout;
	/**
	 * Holds both placeholders first and linearLayout last, so the list layer is drawn above them.
	 */
	private FrameLayout frameLayout;
	private OverscrollingListView listView;
	private EmptyView noChatsView;
	private EmptyView noConnectionView;
	
	/**
	 * Kept in a field so onDestroy can unregister the exact instance registered in the
	 * constructor.
	 */
	private DataSetObserver dataSetObserver;
	
	private Utilities.Scaler scaler = new Utilities.Scaler(getContext());
	
	/**
	 * Starts false, so button taps do nothing until onResume has run.
	 */
	private boolean active;
	
	public ChatList(final Context context)
	{
		super(context);
		
		setTitle(Localisation.getStrings().ChatListTitle);
		
		// -- Create
		final LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f);
		
		frameLayout = new FrameLayout(getContext());
		frameLayout.setLayoutParams(linearLayoutParams);
		
		addStaticView(frameLayout);
		
		noChatsView = new EmptyView(getContext());
		noChatsView.setEmptyImage("placeholderChat");
		noChatsView.setEmptyTitle(Localisation.getStrings().ChatListPlaceholderTitle);
		noChatsView.setEmptyText(Localisation.getStrings().ChatListPlaceholderMessage);
		noChatsView.setVisibility(View.GONE);
		
		frameLayout.addView(noChatsView);
		
		noConnectionView = new EmptyView(getContext());
		noConnectionView.setEmptyImage("placeholderNetwork");
		noConnectionView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
		noConnectionView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);
		noConnectionView.setVisibility(View.GONE);
		
		frameLayout.addView(noConnectionView);
		
		linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		frameLayout.addView(linearLayout);
		
		listView = new OverscrollingListView(getContext(), null, null);
		// Same 0-height, weight-1 scheme, so the list shrinks to leave room for a divider and
		// button added below it.
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(0);
		listView.setAdapter(quickBloxAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				next(new Chat(getContext(), quickBloxAdapter.getItem(position)));
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// There is only one option, so the check in onClick matches whenever that entry is
				// picked.
				final String[] items = new String[] { Localisation.getStrings().ChatListBlockUser };
				
				final SimpleStringAdapter adapter = new SimpleStringAdapter(getContext(), items);
				
				new AlertDialog.Builder(getContext()).setAdapter(adapter, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (items[which].equals(Localisation.getStrings().ChatListBlockUser))
						{
							// Uses the position captured from the long press, not the dialog's
							// which index.
							quickBlox.blockDialog(quickBloxAdapter.getItem(position));
						}
					}
				}).create().show();
				
				// Returning true consumes the long press, so onItemClick does not also open a
				// Chat.
				return true;
			}
		});
		
		linearLayout.addView(listView);
		
		quickBloxAdapter.registerDataSetObserver(dataSetObserver = new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				// The refresh is posted through the view's queue instead of running inside the
				// adapter's notification.
				noChatsView.post(new Runnable()
				{
					@Override
					public void run()
					{
						onNetworkStateChanged(OperationHandler.connectivity);
					}
				});
			}
		});
		
		// Sets the initial placeholders and button from the current connectivity before any data
		// arrives.
		onNetworkStateChanged(OperationHandler.connectivity);
	}
	
	@Override
	public void onResume()
	{
		active = true;
	}
	
	@Override
	public void onPause()
	{
		active = false;
	}
	
	@Override
	public void onNetworkStateChanged(final boolean connected)
	{
		GetSocial.getController().post(new Runnable()
		{
			@Override
			public void run()
			{
				// The spinner shows only while connected and the adapter is not yet up; offline,
				// the no-connection view shows instead.
				setLoading(connected && !quickBloxAdapter.isUp());
				
				// Sends a new summary request on each call, so every data change also rebuilds the
				// button.
				refreshButton(connected);
				
				noConnectionView.setVisibility(!connected ? View.VISIBLE : View.GONE);
				// Example: connected, adapter up and empty shows noChatsView; offline shows
				// noConnectionView and hides noChatsView whatever the adapter holds.
				noChatsView.setVisibility(connected && quickBloxAdapter.isUp() && quickBloxAdapter.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	private void refreshButton(boolean connected)
	{
		if (connected)
		{
			final GetFriendsOnProviderSummary getFriendsOnProviderSummary = new GetFriendsOnProviderSummary();
			getFriendsOnProviderSummary.provider = "facebook";
			
			getFriendsOnProviderSummary.setObserver(new OperationObserver(true)
			{
				@Override
				protected void onSuccess(OperationBase operation)
				{
					// Clears any earlier divider and button first, so a repeat refresh replaces
					// them rather than stacking more.
					removeButton();
					
					final LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, GetSocial.getInstance().getConfiguration().getDimension("divider", scaler));
					
					final View divider = new View(getContext());
					divider.setLayoutParams(dividerLayoutParams);
					divider.setBackgroundColor(GetSocial.getInstance().getConfiguration().getColor("divider"));
					
					linearLayout.addView(divider);
					
					AssetButton button;
					
					// A summary of 0 picks the invite button; any other value picks the start-chat
					// button.
					if (((GetFriendsOnProviderSummary)operation).summary == 0)
					{
						button = createButton(Localisation.getStrings().InviteFriends, "inviteFriendsButtonNormal", "inviteFriendsButtonPressed");
						
						button.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (active)
								{
									next(new SmartInvite(getContext(), PluginUtils.Source.Menu));
								}
							}
						});
					}
					else
					{
						button = createButton(Localisation.getStrings().ProfileSendChatMessageButton, "startChatButtonNormal", "startChatButtonPressed");
						
						button.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (active)
								{
									// The friend list is opened for the same provider string the
									// summary request used.
									final FriendList friendList = new FriendList(getContext(), "facebook");
									friendList.setOnFriendSelectedListener(new FriendList.OnFriendSelectedListener()
									{
										@Override
										public void onFriendSelected(Friend friend)
										{
											// Turns the picked friend's provider id into a guid
											// before a Chat can be opened.
											final GetGuid getGuid = new GetGuid();
											getGuid.provider = friend.getProvider();
											getGuid.id = friend.getUserProviderId();
											getGuid.setObserver(new OperationObserver(true)
											{
												@Override
												protected void onSuccess(OperationBase operation)
												{
													final String guid = ((GetGuid)operation).guid;
													
													if (guid != null)
													{
														next(new Chat(getContext(), guid));
													}
													else
													{
														// With no guid found, a Chat is still opened, with a
														// null Dialog.
														next(new Chat(getContext(), (Dialog)null));
													}
												}
												
												// On failure nothing opens and the friend list stays
												// on screen.
												@Override
												protected void onFailure(OperationBase operation)
												{
												}
											});
											
											OperationHandler.getInstance().sendOperation(getGuid);
										}
									});
									
									next(friendList);
								}
							}
						});
					}
					
					linearLayout.addView(button);
					
					// Bottom padding equals the button's scaled height of 68, so the placeholders
					// are not hidden behind the button.
					noChatsView.setPadding(0, 0, 0, scaler.scale(68));
					noConnectionView.setPadding(0, 0, 0, scaler.scale(68));
				}
				
				@Override
				protected void onFailure(OperationBase operation)
				{
					// A failed summary leaves no button, the same as being offline.
					removeButton();
				}
			});
			
			OperationHandler.getInstance().sendOperation(getFriendsOnProviderSummary);
		}
		else
		{
			removeButton();
		}
	}
	
	private AssetButton createButton(String text, String propertyNormal, String propertyPressed)
	{
		// The fixed scaled height of 68 matches the placeholder padding set after a successful
		// summary.
		final LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, scaler.scale(68));
		
		final AssetButton assetButton = new AssetButton(getContext(), propertyNormal, propertyPressed);
		assetButton.setLayoutParams(linearLayoutParams);
		assetButton.setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
		assetButton.setBackgroundColor(GetSocial.getInstance().getConfiguration().getColor("float"));
		assetButton.setTextStyle(GetSocial.getInstance().getConfiguration().getTextStyle("callToAction"));
		assetButton.setTextYOffsets(GetSocial.getInstance().getConfiguration().getDimension("callToActionTextYOffsetNormal", scaler), GetSocial.getInstance().getConfiguration().getDimension("callToActionTextYOffsetPressed", scaler));
		assetButton.setText(text);
		
		return assetButton;
	}
	
	// Removes the divider and the button that follow the list
	private void removeButton()
	{
		// Removing index 1 twice deletes the divider, then the button that moves into its place;
		// for example [list, divider, button] has 3 children, becomes [list, button], then [list].
		if (linearLayout.getChildCount() > 1)
		{
			linearLayout.removeViewAt(1);
			linearLayout.removeViewAt(1);
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Unregistering stops data changes from posting refreshes to this destroyed view.
		quickBloxAdapter.unregisterDataSetObserver(dataSetObserver);
	}
}
