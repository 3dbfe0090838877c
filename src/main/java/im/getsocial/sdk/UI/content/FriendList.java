/*
 * A screen that requests friends for the given provider with GetFriends and shows their display
 * names in a list filling the space below the title. The spinner runs until the request succeeds
 * or fails. Tapping a row passes the Friend at that position to the listener, if one is set.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetFriends;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Friend;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.SimpleStringAdapter;

/**
 * Lists the session user's friends on one provider; tapping one hands it to the listener.
 */
@SuppressLint("ViewConstructor")
public class FriendList extends ContentView {
	public interface OnFriendSelectedListener {
		void onFriendSelected(Friend friend);
	}

	private OnFriendSelectedListener listener;

	public FriendList(Context context, String provider) {
		super(context);
		setTitle(Localisation.getStrings().FriendListTitle);
		setLoading(true);

		final ListView listView = new ListView(context);
		// Height 0 with weight 1 makes the list take all height left under the title bar.
		listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// A transparent cache color hint keeps the list from painting a solid hint color behind
		// rows while scrolling over the screen's background.
		listView.setCacheColorHint(Color.TRANSPARENT);
		addStaticView(listView);

		GetFriends getFriends = new GetFriends();
		getFriends.provider = provider;
		getFriends.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				final ResourceFactory<Friend> friends = ((GetFriends)operation).friends;
				String[] names = new String[friends.size()];
				// names is built in the same order as friends, so a row position indexes straight
				// into friends.
				for (int i = 0; i < names.length; i++) names[i] = friends.get(i).getDisplayName();

				listView.setAdapter(new SimpleStringAdapter(getContext(), names));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The listener is read at click time, so it may be set after construction;
						// with none set, taps do nothing.
						if (listener != null) listener.onFriendSelected(friends.get(position));
					}
				});
				setLoading(false);
			}

			@Override
			protected void onFailure(OperationBase operation) {
				// On failure the list keeps no adapter and shows nothing.
				setLoading(false);
			}
		});
		OperationHandler.getInstance().sendOperation(getFriends);
	}

	public void setOnFriendSelectedListener(OnFriendSelectedListener listener) {
		this.listener = listener;
	}
}
