/*
 * Sends a GET to users/{session user guid}/friends/{provider}, parses the answer into a
 * ResourceFactory of Friend and reports through the operation's observer. The communication
 * observer runs inline, so all of this happens on the thread that calls execute.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.resource.ParsingException;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Friend;

import org.json.JSONException;

/**
 * Lists the session user's friends on a provider.
 */
public class GetFriends extends Operation
{
	public String provider;
	
	public ResourceFactory<Friend> friends;
	
	@Override
	public void execute()
	{
		// provider must be set before execute; a null one becomes the text null in the path.
		final GetSocialCommunication communication = new GetSocialCommunication("users/" + Session.getInstance().get(Session.Entity.Type.USER).getGuid() + "/friends/" + provider);
		communication.setOperation(GetSocialCommunication.Operation.READ);
		communication.setObserver(new CommunicationObserver(false)
		{
			@Override
			protected void onComplete(Communication communication)
			{
				try
				{
					// friends is set before the observers are called, so they can read it from the
					// operation.
					friends = new ResourceFactory<Friend>(Friend.class, communication.getResponseBodyAsJSONObject());
					callObserversOnSuccess();
				}
				catch (final JSONException e)
				{
					// Malformed JSON and parse errors both count as failure.
					callObserversOnFailure();
				}
				catch (final ParsingException e)
				{
					callObserversOnFailure();
				}
			}
			
			@Override
			protected void onFailure(Communication communication)
			{
				callObserversOnFailure();
			}
		});
		
		communicator.submit(communication);
	}
}
