/*
 * Sends a POST to push_notifications with a JSON body holding dialogId, message and the users
 * array. Any 2xx answer is reported as success without its body being read.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to push a chat message to users (guids).
 */
public class PushNotifications extends Operation
{
	public String dialogId;
	public String message;
	public List<String> users;
	
	@Override
	public void execute()
	{
		// CREATE maps to POST, which Communicator never caches.
		final GetSocialCommunication communication = new GetSocialCommunication("push_notifications");
		communication.setOperation(GetSocialCommunication.Operation.CREATE);
		try
		{
			// A JSONException here reports failure and returns before any request is made.
			communication.setBody(new JSONObject().put("dialogId", dialogId).put("message", message).put("users", new JSONArray(users)));
		}
		catch (final JSONException e)
		{
			callObserversOnFailure();
			return;
		}
		communication.setObserver(new CommunicationObserver(false)
		{
			@Override
			protected void onComplete(Communication communication)
			{
				callObserversOnSuccess();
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
