/*
 * A screen that loads game info with CheckGameInfo, lists the names of its invite providers, then
 * loads the game's invite image into the view above the list. The spinner stays on until the image
 * request ends, or until the game info request fails, in which case neither list nor image is
 * filled. Tapping a provider starts a plain-text share aimed at that provider's package, carrying
 * the invite text with the game's name and the source that opened the screen.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.CheckGameInfo;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.GameBasic;
import im.getsocial.sdk.resources.InviteProvider;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.SimpleStringAdapter;

/**
 * Shows the game's invite image and its invite providers; tapping one shares the invite text
 * through that provider's app.
 */
@SuppressLint("ViewConstructor")
public class SmartInvite extends ContentView {
	public SmartInvite(Context context, final PluginUtils.Source source) {
		super(context);
		setTitle(Localisation.getStrings().InviteFriends);
		setLoading(true);

		final ImageView imageView = new ImageView(context);
		// Adjusting bounds keeps the image's aspect ratio at full width, so its height follows the
		// bitmap.
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addStaticView(imageView);

		final ListView listView = new ListView(context);
		// Height 0 with weight 1 gives the list the height the image leaves.
		listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		listView.setCacheColorHint(Color.TRANSPARENT);
		addStaticView(listView);

		// The default CheckGameInfo prefers the cache, which start() has already filled.
		final CheckGameInfo checkGameInfo = new CheckGameInfo();
		checkGameInfo.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				// Both fields are read from the finished operation and held as finals for the
				// click listener and the image request.
				final GameBasic game = checkGameInfo.game;
				final ResourceFactory<InviteProvider> providers = checkGameInfo.inviteProviders;
				String[] names = new String[providers.size()];
				// names follows provider order, so a row position selects the same provider.
				for (int i = 0; i < names.length; i++) names[i] = providers.get(i).getName();

				listView.setAdapter(new SimpleStringAdapter(getContext(), names));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						// Setting the package sends the share only to that provider's app instead
						// of offering a chooser.
						intent.setPackage(providers.get(position).getPackageName());
						// [GAME_NAME] in the localized text is replaced by the game's name; e.g. a
						// name of "Chess" turns "Play [GAME_NAME]" into "Play Chess".
						intent.putExtra(Intent.EXTRA_TEXT, Localisation.getStrings().InviteText.replace("[GAME_NAME]", game.getName()));
						// The source enum's constant name goes along as a string extra.
						intent.putExtra("source", source.name());
						// The flag lets the activity start from a context that may not be an
						// activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
				});

				// The image request starts only after game info arrives, since it needs
				// game.getInviteImage().
				GetImage getImage = new GetImage(game.getInviteImage(), 0, 0);
				getImage.setObserver(new OperationObserver(true) {
					@Override
					protected void onSuccess(OperationBase operation) {
						imageView.setImageBitmap(((GetImage)operation).bitmap);
						setLoading(false);
					}

					@Override
					protected void onFailure(OperationBase operation) {
						// A failed image still ends loading; the provider list stays usable.
						setLoading(false);
					}
				});
				OperationHandler.getInstance().sendOperation(getImage);
			}

			@Override
			protected void onFailure(OperationBase operation) {
				setLoading(false);
			}
		});
		OperationHandler.getInstance().sendOperation(checkGameInfo);
	}
}
