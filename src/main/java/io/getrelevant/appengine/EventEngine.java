/*
 * Carries device events from their sources into the applet engine. start() builds a Handler on the
 * calling thread's looper and registers it with the phone call, notification, Bluetooth and
 * calendar sources. For each message, the handler stores the raw event in the database and
 * forwards the event data, tagged with the stored row's ID, to the AppletEngine queue. start()
 * must run before any events can arrive.
 */
package io.getrelevant.appengine;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.parse.ParseAnalytics;

import io.getrelevant.app.types.EventType;
import io.getrelevant.service.dal.BluetoothDeviceHandler;
import io.getrelevant.service.dal.CalendarHandler;
import io.getrelevant.service.dal.NotificationHandler;
import io.getrelevant.service.dal.PhoneCallHandler;
import io.getrelevant.service.db.RelevantDB;

import java.util.ArrayList;
import java.util.HashMap;

public class EventEngine {
	
	private Context ctx;
	private Service srv;

	public Handler eventHandler;
	private AppletEngine appEngine;
	private TelephonyManager tm;
	
    private static final String TAG = EventEngine.class.getSimpleName(); 
    private static  ArrayList<String> eventArray = new ArrayList<String> ();

	
	public EventEngine(Service srv) {
		this.srv = srv;
		this.ctx = srv.getApplicationContext();

	}

	public void start() {

		eventHandler = new Handler() {
			@Override
			public void handleMessage(Message msgIncoming) {
				// appEngine is assigned later in start(), so this relies on messages being handled
				// only after start() has finished.
				Handler appHandler = appEngine.getHandlerToMsgQueue();
				Message msgOutgoing = appHandler.obtainMessage();
				HashMap<String, Object> msgOutGoingBundle = EventType.getEventData(msgIncoming);
				
				//A shallow copy of the event data is passed on to the DB
				HashMap<String, Object> eventDataCpy = new HashMap<String, Object>(msgOutGoingBundle);

				ParseAnalytics.trackEventInBackground("event_engine.notification_received");
				//Store the raw notification data in the DB
				long notificationID = RelevantDB.getInstance().StoreNotificationFeedRawData(EventType.getEventType(msgIncoming), EventType.getEventDataAsJSONString(eventDataCpy));
				// The ID is added after storing, so the copy written to the database never holds
				// it, while the forwarded data does.
				msgOutGoingBundle.put("notificationID", notificationID);

				msgOutgoing.getData().putSerializable("event_data", msgOutGoingBundle);
			
				Log.i(TAG, "Initializing eventHandler" + msgOutgoing);
				appHandler.sendMessage(msgOutgoing);
			}

		};		

		// The AppletEngine gets this handler so it can reach the event side.
		appEngine = new AppletEngine(eventHandler, srv);
		appEngine.start();
		
		PhoneCallHandler.getInstance(ctx).registerEventHandler(eventHandler);
		NotificationHandler.getInstance().registerEventHandler(eventHandler);
		BluetoothDeviceHandler.getInstance().registerEventHandler(eventHandler);
		CalendarHandler.getInstance().registerEventHandler(eventHandler);
	}
	
public class EventSchema {
	
	String Event;  
	String NAME;
	String NUMBER;
	
}

	
}
