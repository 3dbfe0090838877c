/*
 * Looks up providers/{provider}/users/{id} and reads data.guid. The observer it installs runs
 * inline, so the result is set before the operation's observers are called.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONException;

/**
 * Finds the guid of the user with an id on a provider; null, as a success, where there is none.
 */
public class GetGuid extends Operation
{
	public String provider;
	public String id;
	
	public String guid;
	
	@Override
	public void execute()
	{
		final GetSocialCommunication communication = new GetSocialCommunication("providers/" + provider + "/users/" + id);
		communication.setOperation(GetSocialCommunication.Operation.READ);
		communication.setObserver(new CommunicationObserver(false)
		{
			@Override
			protected void onComplete(Communication communication)
			{
				try
				{
					guid = communication.getResponseBodyAsJSONObject().getJSONObject("data").getString("guid");
					callObserversOnSuccess();
				}
				catch (final JSONException e)
				{
					callObserversOnFailure();
				}
			}
			
			@Override
			protected void onFailure(Communication communication)
			{
				// A 404 means there is no such user and is reported as success with guid null, so
				// observers must check guid. Code 0 from an unreachable server, like any other
				// error, reports failure.
				if (communication.getResponseCode() == 404)
				{
					guid = null;
					callObserversOnSuccess();
				}
				else
				{
					callObserversOnFailure();
				}
			}
		});
		
		communicator.submit(communication);
	}
}
