/*
 * Keeps a list of Handlers and broadcasts event data to each one as a Message. Handlers are added
 * once and removed by equality, so registering the same handler twice has no effect.
 */
package io.getrelevant.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SeerEventGenerator {

	private ArrayList<Handler> mEventHandlerList = new ArrayList<Handler>();

	protected  String TAG = "SeerEventGenerator";

	public SeerEventGenerator() {
		super();
	}

	public Handler registerEventHandler(Handler handler)
	{
		if ( !mEventHandlerList.contains(handler))
			mEventHandlerList.add(handler);
		// Returns the same handler it was given, whether or not it was already listed.
		return handler;
	}
	
	public void unRegisterEventHandler(Handler handler)
	{
		if ( mEventHandlerList.contains(handler) )
			mEventHandlerList.remove(handler);
	}


	public void sendDataToRegisteredEventHandlers(String eventType, HashMap<String, Object> eventData) {
	    Log.i(TAG, "Received Data for Handlers " + eventData);
		for ( int idx = 0; idx < mEventHandlerList.size(); idx++)
		{
			Handler h = mEventHandlerList.get(idx);
			Message m = h.obtainMessage();
			if (h != null && m != null) {
				// Every handler receives the same map under the key "event_data".
				m.getData().putSerializable("event_data", eventData);
				h.sendMessage(m);
			}
		}
	}

}
