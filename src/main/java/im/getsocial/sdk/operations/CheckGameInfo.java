/*
 * Loads the current session's game record from the server path "games/<guid>/for_session" and
 * parses the game, developer, push notification summary, invite providers and chat summary into
 * public fields for observers to read. On a good parse it sets QuickBlox credentials, from the
 * chat summary when it has them and from QuickBlox's static fields otherwise, starts a separate
 * invite image load, and reports success. A session without a game, a failed request or a parse
 * error reports failure, although a parse error reports it only when forceRefresh() returns false.
 * readFromCache, true by default, controls both cache flags on the request.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.quickblox.QuickBlox;
import im.getsocial.sdk.resource.ParsingException;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.ChatSummary;
import im.getsocial.sdk.resources.EntityBasic;
import im.getsocial.sdk.resources.GameBasic;
import im.getsocial.sdk.resources.InviteProvider;
import im.getsocial.sdk.resources.PushNotificationsSummary;
import im.getsocial.sdk.util.Log;

import org.json.JSONException;

public class CheckGameInfo extends Operation
{
	/**
	 * These fields are set inside onComplete just before success is reported; a failed run leaves
	 * the earlier fields as they were.
	 */
	public GameBasic game;
	public EntityBasic developer;
	public PushNotificationsSummary pushNotificationsSummary;

	public ResourceFactory<InviteProvider> inviteProviders;
    public ChatSummary chatSummary;
	
	private boolean readFromCache;
	
	public CheckGameInfo()
	{
		this(true);
	}
	
	public CheckGameInfo(boolean readFromCache)
	{
		this.readFromCache = readFromCache;
	}
	
	@Override
	public void execute()
	{
		final Session session = Session.getInstance();
		
		// Without a game entity no request is made and observers fail at once.
		if (session.has(Session.Entity.Type.GAME))
		{
			final GetSocialCommunication communication = new GetSocialCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/for_session");
			communication.setOperation(GetSocialCommunication.Operation.READ);
			// Cache reads and cache preference are both tied to the same flag, so false means both
			// are off.
			communication.setUseCacheRead(readFromCache);
			communication.setPreferCache(readFromCache);
			
			communication.setObserver(new CommunicationObserver(false)
			{
				@Override
				protected void onComplete(Communication communication)
				{
					try
					{
						// Each single resource takes element 0 of its factory; the developer sits
						// one level deeper, under data.developer.data.
						game = new ResourceFactory<GameBasic>(GameBasic.class, communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("game")).get(0);
						developer = new ResourceFactory<EntityBasic>(EntityBasic.class, communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("developer").getJSONObject("data")).get(0);
						pushNotificationsSummary = new ResourceFactory<PushNotificationsSummary>(PushNotificationsSummary.class, communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("pushNotificationsSummary")).get(0);
						// Invite providers stay as the whole factory rather than element 0, so
						// every parsed provider is kept.
						inviteProviders = new ResourceFactory<InviteProvider>(InviteProvider.class, communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("inviteProviders"));
						chatSummary = new ResourceFactory<ChatSummary>(ChatSummary.class, communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("chatSummary")).get(0);

                        if (chatSummary.hasCredentials())
						{
	                        QuickBlox.getInstance().setCredentials(chatSummary.getQuickBloxAppId(), chatSummary.getQuickBloxAppAuthKey(), chatSummary.getQuickBloxAppSecret());
                        }
                        else
	                    {
		                    // Default Quickblox credentials
							QuickBlox.getInstance().setCredentials(QuickBlox.appId, QuickBlox.authKey, QuickBlox.authSecret);
                        }
						
						// Load the invite image
						final GetImage getImage = new GetImage(game.getInviteImage(), 0, 0);
						OperationHandler.getInstance().sendOperation(getImage);
						
						callObserversOnSuccess();
					}
					catch (final JSONException e)
					{
						Log.e(getClass().getSimpleName(), e, e.getMessage());
						
						// Failure is reported only when forceRefresh() returns false; a true
						// result leaves observers without a call from this attempt.
						if (!communication.forceRefresh())
						{
							callObserversOnFailure();
						}
					}
					catch (final ParsingException e)
					{
						Log.e(getClass().getSimpleName(), e, e.getMessage());
						
						if (!communication.forceRefresh())
						{
							callObserversOnFailure();
						}
					}
				}
				
				@Override
				protected void onFailure(final Communication communication)
				{
					// A transport failure goes to observers directly, with no forceRefresh check.
					callObserversOnFailure();
				}
			});
			
			// The request is handed to the communicator; its result arrives later in onComplete or
			// onFailure.
			communicator.submit(communication);
		}
		else
		{
			callObserversOnFailure();
		}
	}
}
