/*
 * Routes incoming broadcasts by their integer "intentType" extra to the CalendarHandler singleton:
 * one type triggers a refresh of scheduled calendar events, another forwards a serialized event
 * map to the registered handlers. Any other type is only logged.
 */
package io.getrelevant.service.dal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

public class CalendarEventIntentService extends BroadcastReceiver {	
	
	public final String TAG = "CalendarEventIntentService";
	
	public CalendarEventIntentService() {
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without this extra reads as -1 and then takes whichever branch matches -1.
		final int intentType = intent.getIntExtra("intentType", -1);
		
		Log.d(TAG, "BroadcastReceiver, in onReceive: intentType = " + intentType);
		
		if(intentType == CalendarHandler.INTENT_TYPE_REFRESH_CALENDAR_EVENTS)
		{
			CalendarHandler.getInstance().refreshScheduledCalendarEvents(0);
		}
		else if(intentType == CalendarHandler.INTENT_TYPE_DISPATCH_CALENDAR_EVENT) {
			// Retrieve the event record from the intent 
			final HashMap<String,Object> event_data = (HashMap<String,Object>)intent.getSerializableExtra("eventData");
			// The map must hold a String under "event_type", which picks the handlers, and the
			// whole map is passed on to them as the payload.
			CalendarHandler.getInstance().sendDataToRegisteredEventHandlers((String)event_data.get("event_type"),event_data);
		}
	}
}
