/*
 * Fetches users/{guid} and wraps the whole JSON answer in an Entity. The inline communication
 * observer sets user before reporting, so observers can read it from the operation.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.resources.Entity;

import org.json.JSONException;

public class GetUser extends Operation
{
	public String guid;
	
	public Entity user;
	
	@Override
	public void execute()
	{
		// guid must be set before execute.
		final GetSocialCommunication communication = new GetSocialCommunication("users/" + guid);
		communication.setOperation(GetSocialCommunication.Operation.READ);
		communication.setObserver(new CommunicationObserver(false)
		{
			@Override
			protected void onComplete(Communication communication)
			{
				try
				{
					user = new Entity(communication.getResponseBodyAsJSONObject());
					callObserversOnSuccess();
				}
				catch (final JSONException e)
				{
					// Entity construction failing on the JSON counts as failure too.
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
