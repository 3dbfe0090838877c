/*
 * Requests users/{guid}/friends/{provider}/summary and stores data.count in summary before
 * reporting success. The callbacks run inline on the thread calling execute.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONException;

/**
 * Counts the session user's friends on a provider.
 */
public class GetFriendsOnProviderSummary extends Operation
{
	public String provider;
	
	public int summary;
	
	@Override
	public void execute()
	{
		final GetSocialCommunication communication = new GetSocialCommunication("users/" + Session.getInstance().get(Session.Entity.Type.USER).getGuid() + "/friends/" + provider + "/summary");
		communication.setOperation(GetSocialCommunication.Operation.READ);
		communication.setObserver(new CommunicationObserver(false)
		{
			@Override
			protected void onComplete(Communication communication)
			{
				try
				{
					// For example, {"data":{"count":3}} gives a summary of 3. A missing data
					// object or count throws JSONException, which is reported as failure.
					summary = communication.getResponseBodyAsJSONObject().getJSONObject("data").getInt("count");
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
				// Any non-2xx answer or unreachable server reports failure, and summary keeps its
				// previous value.
				callObserversOnFailure();
			}
		});
		
		communicator.submit(communication);
	}
}
