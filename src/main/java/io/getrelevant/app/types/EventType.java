/*
 * Defines event-name strings and helpers that carry events through Android Handler messages. An
 * event is a HashMap of Object values that createEventData seeds with its name under
 * EVENT_TYPE_KEY. sendMessageToHandler stores both the name and the map in the message's Bundle as
 * Serializable values, and getEventData and getEventType read them back on the receiving side.
 * getEventDataAsJSONString flattens such a map into a JSON string.
 */
package io.getrelevant.app.types;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

public final class EventType
{
    // Keys used in the messages that we send around
    public static final String EVENT_TYPE_KEY = "event_type";
    /**
     * Bundle key under which the whole event HashMap travels; EVENT_TYPE_KEY serves both as a
     * Bundle key and as a key inside that map.
     */
    public static final String EVENT_DATA_KEY = "event_data";

    public static final String BACKGROUND_SERVICE_READY = "internal.service.ready";
    public static final String ACTIVITY_FEED_UPDATE		= "internal.activity_feed.update";

    public static final String ACTION_BUTTON_SINGLE = "action.button.click.single";
    public static final String ACTION_BUTTON_DOUBLE = "action.button.click.double";
    public static final String ACTION_BUTTON_LONG	= "action.button.click.long";

    public static final String ACTION_UI_NOTIFICATION_REMIND 	= "action.ui.notification.remind";
    public static final String ACTION_UI_NOTIFICATION_MUTE 		= "action.ui.notification.mute";
    public static final String ACTION_UI_STATE_CHANGED			= "action.ui.state.changed";

    public static final String EVENT_ACTIVITY_DATA_MOST_PROBABLE_ACTIVITY	=	"event.activity.mostProbableActivity";
    public static final String EVENT_ACTIVITY_DATA_PROBABLE_ACTIVITIES		= 	"event.activity.probableActivities";
    public static final String EVENT_CONTEXT_UPDATED			=	"event.context.updated";
    public static final String EVENT_STATE_UPDATED				=	"event.state.updated";
    public static final String EVENT_LOCATION_UPDATED			=	"event.location.updated";
    public static final String EVENT_ACTIVITY_RECOGNIZED		=	"event.activity.updated";
    public static final String EVENT_CALENDAR_EVENT_START		=	"event.calendar.event.start";
    public static final String EVENT_CALENDAR_EVENT_END			=	"event.calendar.event.end";

    public static final String NOTIFICATION_PHONE_CALL				=  "notification.phone.call";
    public static final String NOTIFICATION_PHONE_SMS 				=  "notification.phone.SMS";
    public static final String NOTIFICATION_PHONE_CALL_ANY			=  "notification.phone.call.any";
    public static final String NOTIFICATION_PHONE_CALL_PERSON		=  "notification.phone.call.person";
    public static final String NOTIFICATION_PHONE_CALL_LOCATION		=  "notification.phone.call.location";
    public static final String NOTIFICATION_PHONE_SMS_ANY			=  "notification.phone.SMS.any";
    public static final String NOTIFICATION_PHONE_SMS_PERSON		=  "notification.phone.SMS.person";
    public static final String NOTIFICATION_PHONE_SMS_LOCATION		=  "notification.phone.SMS.location";
    
    public static final String EVENT_BLE_DEVICE_CONNECTED = "event.ble.device.connected";
    public static final String EVENT_BLE_DEVICE_DISCONNECTED = "event.ble.device.disconnected";
    public static final String EVENT_BLE_DEVICE_SERVICES_DISCOVERED = "event.ble.device.servicesdiscovered";
    public static final String EVENT_BLE_DEVICE_CHARACTERISTIC_DATA_AVAILABLE = "event.ble.device.dataavailable";
    public static final String EVENT_BLE_DEVICE_RSSI_AVAILABLE = "event.ble.device.rssiavailable";


    // Keys used in the individual messages ( for eventdata )
        public static final String EVENT_DATA_TIME = "time";

    /**
     * Starts a new event map that holds only the event name, so getEventType can later find it
     * inside the map.
     */
    public static HashMap<String, Object> createEventData(String eventKey)
    {
        HashMap<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(EventType.EVENT_TYPE_KEY, eventKey);
        return eventData;
    }

    /**
     * Reads the name from the event map, not from the Bundle's own EVENT_TYPE_KEY entry, so the
     * map must carry that key, as maps from createEventData do.
     */
    public static String getEventType(Message msg)
    {
        return (String) getEventData(msg).get(EventType.EVENT_TYPE_KEY);
    }

    /**
     * The cast is unchecked, so a non-HashMap value under EVENT_DATA_KEY fails only here; a
     * message without that entry gives null.
     */
    public static HashMap<String, Object> getEventData(Message msg)
    {
        return (HashMap<String, Object>) msg.getData().getSerializable(EventType.EVENT_DATA_KEY);
    }

    /**
     * obtainMessage takes a Message bound to h from the shared pool, and sendMessage queues it for
     * h's thread; eventType goes into the Bundle separately from eventData.
     */
    public static void sendMessageToHandler(Handler h, String eventType, HashMap<String, Object> eventData){
        Message m = h.obtainMessage();
        m.getData().putSerializable(EventType.EVENT_TYPE_KEY, eventType);
        m.getData().putSerializable(EventType.EVENT_DATA_KEY, eventData);
        h.sendMessage(m);
    }
    
    
    /**
     * Returns "{}" when eventData is null or empty; every value is stored via toString, so
     * {count=3} becomes {"count":"3"}.
     */
    public static String getEventDataAsJSONString(HashMap<String, Object> eventData) {
    	JSONObject jsonObj = new JSONObject();
    	if (eventData!=null) {
    		for(String eventDataKey : eventData.keySet()) {
    			try {
    				// An entry whose value is null throws here and the catch drops just that
    				// entry, leaving the rest of the object intact.
    				jsonObj.put(eventDataKey, eventData.get(eventDataKey).toString());
    			} catch (Exception e) {
    			}
    		}
    	}
        return jsonObj.toString();
    }
}
