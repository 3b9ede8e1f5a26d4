/*
 * Runs applet scripts on a dedicated worker thread whenever an event message arrives. Once
 * started, run() prepares a looper and builds a handler. Each message carries an event map under
 * "event_data". For every applet registered for that event type, the handler adds the current
 * state and activity to the map and loads the applet's JavaScript from the assets, or else from
 * the market files. It then builds a Rhino scope from the applet's variables and the event map and
 * calls the applet's main function. The handler exists only after the thread has started, so
 * getHandlerToMsgQueue must be called after start() has run far enough to create it.
 */
package io.getrelevant.appengine;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.location.DetectedActivity;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.Contact;
import io.getrelevant.app.types.UserLocation;
import io.getrelevant.app.types.Variable;
import io.getrelevant.app.widgets.WidgetColorPickerSingle;
import io.getrelevant.app.widgets.WidgetCustom;
import io.getrelevant.app.widgets.WidgetLocationPickerMultiple;
import io.getrelevant.app.widgets.WidgetPeoplePickerMultiple;
import io.getrelevant.app.widgets.WidgetSpinnerSingle;
import io.getrelevant.app.widgets.WidgetSwitch;
import io.getrelevant.app.widgets.WidgetText;
import io.getrelevant.contextengine.SeerContextEngineTask;
import io.getrelevant.service.dal.ActivityRecognitionHandler;
import io.getrelevant.service.dal.LocationHandler;
import io.getrelevant.service.db.RelevantDB;
import io.getrelevant.service.market.MarketManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A Thread that owns its own Looper. All script evaluation happens on this thread, one message and
 * one applet at a time.
 */
public class AppletEngine extends Thread {

    private static final String STATE_BUSY = "Busy";
    private static final String STATE_FREE = "Free";
    protected static final String TAG = AppletEngine.class.getSimpleName();
    private Handler eventHandler;
    private Handler appHandler;
    private String content;
    /**
     * This is static, so every instance shares it, and the last one constructed sets it. It is
     * used to open assets and is passed to ActionEngine.
     */
    public static Context ctxAndroid;
    private Service srv;
    /**
     * Holds the map of the message being handled. The same map is reused across all applets of
     * that message, so keys written while handling one applet are still present for the next.
     */
    private HashMap<String, Object> eventData;


    /**
     * The Handler argument is stored but not used by the code shown here. The application context
     * is taken from the service, not the service itself.
     */
    public AppletEngine(Handler h, Service srv) {
        Log.i(TAG, "AppletEngine initialized");
        eventHandler = h;
        this.srv = srv;
        ctxAndroid = srv.getApplicationContext();
    }


    @SuppressLint("JavascriptInterface")
	@Override
    public void run() {
        // Must come before the Handler is built, because the no-argument Handler constructor binds
        // to the current thread's Looper and would fail without one.
        Looper.prepare();

        // Created inside run() so that handleMessage executes on this worker thread rather than on
        // the thread that sends the message.
        appHandler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "In the beggining of appHandler");

                Bundle bundle = msg.getData();
                // The message must carry a HashMap under "event_data" that includes "event_type".
                // Otherwise the lookup below throws NullPointerException.
                eventData = (HashMap<String, Object>) bundle
                        .getSerializable("event_data");

                //start the Action Engine
                new ActionEngine(srv, ctxAndroid);

                String JSfileString = "";

                // State and activity are read once per message, so every applet triggered by this
                // event sees the same snapshot.
                String nowState = SeerContextEngineTask.getInstance().stateContextQueryInterface.GetCurrentState()[0].nState;
				boolean isActivelyEngagedInActivity = ActivityRecognitionHandler.getInstance().isActivelyEngagedInActivity();
                DetectedActivity currentActivity = ActivityRecognitionHandler.getInstance().getMostProbableActivity();

                List<Applet> applets = ((RelevantAppDataStore)srv.getApplication()).getAppletswEvents(eventData.get("event_type").toString());

                /**
                 * Run every applet registered for the type of this event
                 */
                for (Applet applet : applets) {
                    // Null entries in the applet list are skipped silently.
                    if (null != applet) {

                        Log.i(TAG, "Processing applet : " + applet._name + ", " + applet._JSfileName);
                        //Inject the current event data received by the applet into the JS Engine

                        eventData.put("applet_id", String.valueOf(applet._id));
                        eventData.put("state", nowState);
						eventData.put("isActivelyEngagedInActivity", isActivelyEngagedInActivity);
                        
                        if (currentActivity != null) {
                        	// The activity type is used as an index into ACTIVITY_NAMES. When no
                        	// activity is known, a single space is stored instead of leaving the
                        	// previous value.
                        	eventData.put("activity", ActivityRecognitionHandler.ACTIVITY_NAMES[currentActivity.getType()]);
                        }
                        else {
                        	eventData.put("activity", " ");
                        }

                        String JSfunctionName = applet._JSmainFunction;

                        Log.i(TAG, "" + applet._JSfileName);

                        //Open the stream of the Applet file name, from the assets or else from the market files
                        try {
                            // Assets are tried first. Any IOException here, including a missing
                            // asset, falls through to the market file store.
                            InputStream is = ctxAndroid.getResources().getAssets().open(applet._JSfileName);
                            JSfileString = convertStreamToString(is);
                        } catch (IOException e) {
                            try {
                                InputStream is = MarketManager.getInstance().getFileStream(srv, applet._JSfileName);
                                JSfileString = convertStreamToString(is);
                            } catch (FileNotFoundException fe) {
                                Log.e(TAG, "Applet file not found: " + applet._JSfileName);
                                continue;
                            } catch (IOException ie) {
                                Log.e(TAG, "Applet file not read: " + applet._JSfileName + ", " + ie);
                                continue;
                            }
                        }

                        //Java to Javascript

                        Object[] functionParams = new Object[1];
                        // The main function always receives exactly one argument, the string
                        // "Android".
                        functionParams[0] = "Android";

                        // Binds a Rhino context to this thread. It must be paired with
                        // Context.exit in the finally block below, even when the script throws.
                        // Each applet gets a fresh context and scope, so script globals do not
                        // carry over between applets.
                        org.mozilla.javascript.Context ctxRhino = org.mozilla.javascript.Context.enter();
                        // Level -1 selects interpreted mode. Rhino on Android cannot generate JVM
                        // bytecode classes, so compiled mode is not usable there.
                        ctxRhino.setOptimizationLevel(-1);
                        //Note from Mozilla Developer's Site
                        //- Java and Javascript both possess a 'string' object, however both are not equivalent and may require casting to the other.
                        ctxRhino.setWrapFactory(new EnhancedWrapFactory()); //This line is added to facilitate the conversion of javascript string to java string
                        //try block added to facilitate opening and closing of resources
                        try {
                            String RHINO_LOG = "var BlinqLed = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.BlinqLed; " +
                                    "var BlinqPattern = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.BlinqPattern;" +
                                    "var BlinqVibrator = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.BlinqVibrator;" +
                                    "var PlaceACall = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.PlaceACall;" +
                                    "var SendLongSMS = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.SendLongSMS;" +
                                    "var PushToGlass = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.PushToGlass;" +
                                    "var PushToPebble = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.PushToPebble;" +
                                    "var SendPanicMessage = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.SendPanicMessage;" +
                                    "var Logger = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.logger;" +
                                    "var setTimeout = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.setTimeout;" +
                                    "var UpdateCustomVariable = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.UpdateCustomVariable;" +
                                    "var PlayAlarm = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.playAlarm;" +
                                    "var BLEwriteAttribute = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.BLEwriteAttribute;" +
                                    "var LogNotificationAppletData = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.LogNotificationAppletData;"+
                                    "var Speak = Packages." +
                                    "io.getrelevant.appengine.ActionEngine.Speak;";

                            // Create the standard top-level scope
                            Scriptable scope = ctxRhino.initStandardObjects();

                            String appletColor = applet._color;
                            // Every script can read the applet's color as the global "color".
                            ScriptableObject.putProperty(scope, "color", appletColor);

                            HashMap<String, Variable> variableMap = applet._variables;

                            /**
                             * Populate the JS Engine with these variables using
                             * ScriptableObject class
                             */
                            for (Map.Entry<String, Variable> entry : variableMap.entrySet()) {
                                String varName = entry.getKey();
                                Variable variable = entry.getValue();

                                if (variable._widget.getType().toString().equalsIgnoreCase("onoff")) {
                                    boolean varValue = ((WidgetSwitch) variable._widget).get_value();
                                    ScriptableObject.putProperty(scope, varName, org.mozilla.javascript.Context.javaToJS(varValue, scope));
                                    Log.i(TAG, varName + " : " + String.valueOf(varValue));
                                } else if (variable._widget.getType().toString().equalsIgnoreCase("spinner") || variable._widget.getType().toString().equalsIgnoreCase("spinnermulti")) {
                                    String varValue = (String) ((WidgetSpinnerSingle) variable._widget).get_value();
                                    ScriptableObject.putProperty(scope, varName, org.mozilla.javascript.Context.javaToJS(varValue, scope));
                                    Log.i(TAG, varName + " : " + varValue);
                                } else if (variable._widget.getType().toString().equalsIgnoreCase("color_picker")) {
                                    int varValue = (Integer) ((WidgetColorPickerSingle) variable._widget).get_value();
                                    ScriptableObject.putProperty(scope, varName, org.mozilla.javascript.Context.javaToJS(varValue, scope));
                                    Log.i(TAG, varName + " : " + String.valueOf(varValue));
                                } else if (variable._widget.getType().toString().equalsIgnoreCase("people_picker")) {
                                    List<Contact> varValueContact = ((WidgetPeoplePickerMultiple) variable._widget).get_value();

                                    // Contacts are handed to the script as an array of JSON strings
                                    String[] varValue = convertContactObjecttoContactNameNumList(varValueContact);
                                    ScriptableObject.putProperty(scope, varName, varValue);
                                    Log.i(TAG, varName + " : " + varValue);
                                } else if (variable._widget.getType().toString().equalsIgnoreCase("location_picker")) {
                                    List<UserLocation> varValueLocation = ((WidgetLocationPickerMultiple) variable._widget).get_value();
                                    // As with contacts, this is null when no locations are chosen.
                                    List<String> varValue = convertLocationObjecttoLocationNameList(varValueLocation);
                                    ScriptableObject.putProperty(scope, varName, varValue);

                                    //To check if the user is in a particular location before the event occured or not
                                    UserLocation location = LocationHandler.getInstance().getCurrentLocation();

                                    if (location != null) {
                                        if (location._name != null) {
											String currentLocation = location._name;
											eventData.put("location", currentLocation);
										}
                                    }

                                    Log.i(TAG, varName + " : " + varValue);
                                }
                                else if (variable._widget.getType().toString().equalsIgnoreCase("custom")) {
                                    Log.i(TAG, "Value received from Applet Hashmap in Java and then sent to Rhino" + ((WidgetCustom) variable._widget).get_value());
									String varType = ((WidgetCustom) variable._widget).get_type();
                                    // The stored value is a string parsed according to the
                                    // declared type, and type names are case-insensitive. For
                                    // example, type "Integer" with value "42" gives the Integer
                                    // 42. A value such as "4.5" under "Integer" throws
                                    // NumberFormatException, which propagates out of handleMessage
                                    // after the finally block exits Rhino.
                                    if (varType.equalsIgnoreCase("Integer")) {
                                    	int varValue = Integer.parseInt((String) ((WidgetCustom) variable._widget).get_value());
                                    	ScriptableObject.putProperty(scope, varName, (Integer)varValue);
                                    } 
									else if(varType.equalsIgnoreCase("Float")) {
                                    	float varValue = Float.parseFloat((String) ((WidgetCustom) variable._widget).get_value());
                                    	ScriptableObject.putProperty(scope, varName, (Float)varValue);
                                    }
									else if(varType.equalsIgnoreCase("Double")) {
                                    	double varValue = Double.parseDouble((String) ((WidgetCustom) variable._widget).get_value());
                                    	ScriptableObject.putProperty(scope, varName, (Double)varValue);
                                    }
									else if(varType.equalsIgnoreCase("Long")) {
                                    	long varValue = Long.parseLong((String) ((WidgetCustom) variable._widget).get_value());
                                    	ScriptableObject.putProperty(scope, varName, (Long)varValue);
                                    } 
                                    else {
                                        String varValue = (String) ((WidgetCustom) variable._widget).get_value();
                                        ScriptableObject.putProperty(scope, varName, varValue);
                                    }
                                } else if (variable._widget.getType().toString().equalsIgnoreCase("text")) {
                                    String varValue = ((WidgetText) variable._widget).get_value();
                                    ScriptableObject.putProperty(scope, varName, varValue);
                                    Log.i(TAG, varName + " : " + varValue);
                                }
                            }

                            // The event map, with everything added above, is visible to the script
                            // as the global "trigger".
                            MapScriptable trigger = new MapScriptable(eventData);
                            ScriptableObject.putProperty(scope, "trigger", trigger);

                            //Evaluate the JS Function by linking with service JS file string
                            ctxRhino.evaluateString(scope, RHINO_LOG + JSfileString, "AppletEngineJS", 1, null);
                            Log.i(TAG, "Successfully evaluated JS file");

                            //Invoke the JS function
                            Function function = (Function) scope.get(JSfunctionName, scope);
                            Log.i(TAG, "Run: Function function = (Function) scope.get(JSfunctionName, scope);");
                            function.call(ctxRhino, scope, scope, functionParams);
                            Log.i(TAG, "Run:(NativeObject) function.call(ctxRhino, scope, scope, functionParams);");
                            Log.i(TAG, "JS funtion invoked");


                        } finally {
                            org.mozilla.javascript.Context.exit();
                            Log.i(TAG, "out of the rhino");
                        }
                    }

                }

                // Drop the stored raw notification when no applet logged data for it
                if(eventData.get("notificationID") != null) {
                   Object notificationAppletData = RelevantDB.getInstance().ReadNotificationAppletDataForID((Long)eventData.get("notificationID"));
                   if(notificationAppletData == null) {
                       RelevantDB.getInstance().removeNotificationFeedRawData((Long) eventData.get("notificationID"));
                   }
                }

            }

        };

        // Blocks and dispatches messages to appHandler, so run() does not return until this Looper
        // is quit.
        Looper.loop();
    }


    /**
     * Decodes the whole stream as UTF-8 in chunks of up to 2048 chars. An empty stream yields "".
     * The stream is closed in the finally block even if a read fails, and read errors are rethrown
     * to the caller.
     */
    public static String convertStreamToString(InputStream is)
            throws IOException {
        Writer writer = new StringWriter();

        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        String text = writer.toString();
        return text;
    }


    /**
     * Returns an empty list, never null, for a null input. A contact with a null name adds a null
     * entry.
     */
    public static List<String> convertContactObjecttoContactNameList(List<Contact> contact) {
        List<String> contactNames = new ArrayList<String>();

        if (null != contact) {

            for (Contact x : contact) {
                contactNames.add(x._name);
            }
        }
        return contactNames;
    }

	// Builds one JSON string (name, number, color, uri) per contact; null for a null or empty list
	public static String[] convertContactObjecttoContactNameNumList(List<Contact> contact)
	{
		String[] contactInfo;

		if(contact != null && contact.size() != 0) {
			contactInfo = new String[contact.size()];
			for(int i = 0; i < contact.size(); i++) {
				// JSONObject.quote escapes the value and wraps it in quotes, turning null into an
				// empty quoted string. For example, name A, number 1, color null and uri null give
				// {"name":"A","number":"1","color":"","uri":""}. Only the encoded path of the uri
				// is kept.
				contactInfo[i] = "{" + "\"name\":" + JSONObject.quote(contact.get(i)._name) +
						"," + "\"number\":" + JSONObject.quote(contact.get(i)._number) +
						"," + "\"color\":" + JSONObject.quote(contact.get(i)._color) +
						"," + "\"uri\":" + JSONObject.quote(contact.get(i)._uri == null ? null : contact.get(i)._uri.getEncodedPath()) + "}";
			}
		} else {
			contactInfo = null;
		}

		return contactInfo;
	}

    /**
     * Unlike the contact name helper, this returns null, not an empty list, when the input is null
     * or empty. The output order follows the input order.
     */
    public static List<String> convertLocationObjecttoLocationNameList(List<UserLocation> location) {
        List<String> locationNames = null;

        if (null != location && location.size() != 0) {

            locationNames = new ArrayList<String>();

            for (UserLocation x : location) {
                locationNames.add(x._name);
            }
        }
        return locationNames;
    }

    /**
     * Returns null until run() has created the handler, so callers must wait for the thread to
     * start before sending messages.
     */
    public Handler getHandlerToMsgQueue() {
        return appHandler;
    }

}
