package io.getrelevant.service.dal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import io.getrelevant.ui.contactslist.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles Incoming calls and Telephony Manager events
 */
public class PhoneCallHandler extends PhoneStateListener {
    /**
     * One shared instance for the process. Its context and handler list live as long as it does.
     */
    private static PhoneCallHandler instance = null;
    private Context mCtx = null;
    private String TAG = "PhoneCallHandler";
    private SmsReceiver mSmsReceiver;
    /**
     * Event Handlers registered with Event Generator
     */
    private ArrayList<Handler> mEventHandlerList = new ArrayList<Handler>();

    /**
     * Constructor
     * @param ctx Application Context
     */
    protected PhoneCallHandler(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Returns the single PhoneCallHandler instance, creating it on first use.
     * @param  ctx  Application Context
     * @return  An instance of PhoneCallHandler
     */
    public static PhoneCallHandler getInstance(Context ctx) {
        // Only the context from the first call is kept. Later calls ignore their ctx.
        if (instance == null) {
            instance = new PhoneCallHandler(ctx);
        }
        return instance;
    }

    /**
     * Handlers interested in receiving notifications from Event Generator need to register with this call.
     * @param eventHandler A handler implementation interested in receiving notifications from Event Generator.
     * @return Instance of the resulting event handler
     */
    public Handler registerEventHandler(Handler eventHandler){
        // A handler registered twice is kept once, so it gets each event once.
        if (!mEventHandlerList.contains(eventHandler)){
            mEventHandlerList.add(eventHandler);
        }
        return eventHandler;
    }

    /**
     * Registers itself as a TelephonyManager Listener
     */
    public void start() {
        //Register our self as the Telephony manager Listener. THis is where we get the event callbacks from
        TelephonyManager TelephonyMgr = (TelephonyManager)mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state changes from this registration arrive in onCallStateChanged.
        TelephonyMgr.listen(this, PhoneStateListener.LISTEN_CALL_STATE);

        //Also register for incoming SMS events
        mSmsReceiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The permission argument means only a broadcaster holding BROADCAST_SMS can deliver to
        // this receiver.
        mCtx.registerReceiver(mSmsReceiver, filter, "android.permission.BROADCAST_SMS", null);

        Log.i(TAG, "start(). Now listening for incoming phone calls & SMS'.");
    }

    /**
     * Unregister Listeners from TelephonyManager
     */
    public void stop(){
        //Unregister our self as the Telephony Manager Listener
        TelephonyManager TelephonyMgr = (TelephonyManager)mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE ends the call-state callbacks. stop() must follow start(): unregistering a
        // receiver that was never registered throws.
        TelephonyMgr.listen( this, PhoneStateListener.LISTEN_NONE);

        //Unregister our SMS broadcast receiver
        mCtx.unregisterReceiver(mSmsReceiver);
    }

    /**
     *
     * @param toAddress MSISDN of the recipient
     * @param message   Message to be sent
     */
    public void sendSMS(String toAddress, String message) {

        SmsManager smsManager = SmsManager.getDefault();
        // Null service centre means the default one is used. Null intents mean no sent or
        // delivered callbacks arrive.
        smsManager.sendTextMessage(toAddress, null, message, null, null);

    }

    /**
     * This callback method is primarily used for incoming phone calls
     * @param state           Call state
     * @param incomingNumber  Number of the incoming call
     */
    @Override
    public void onCallStateChanged(int state,String incomingNumber){
        switch(state){
            case TelephonyManager.CALL_STATE_IDLE:
                // Not Implemented
                break;

            // Only ringing produces an event, so each incoming call is reported once as it starts
            // to ring.
            case TelephonyManager.CALL_STATE_RINGING:
            {
                String contactName = Utils.getContactName(mCtx, incomingNumber);
                Log.i(TAG, "Incoming No: " + incomingNumber + " and Name: " + contactName);
                HashMap<String, Object> event_data = new HashMap<>();
                event_data.put("event_type", "notification.phone.call");
                event_data.put("number", incomingNumber.toString());
                event_data.put("name", contactName);
                sendDataToRegisteredEventHandlers("notification.phone.call", event_data);
                break;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Not Implemented
                break;
        }
    }

    /**
     * Notifies all registered handlers on each occurrence of an event
     * @param data  The map Data to be sent to all registered handlers
     */
    private  void sendDataToRegisteredEventHandlers( String event, HashMap<String, Object> data){
        Log.i(TAG, "Received Data for Handlers " + data);
        Handler eventHandler =null;

        // Push the new event to each of the event handler
        // in the list.
        for (int idx=0; idx<mEventHandlerList.size(); idx++){
            eventHandler = mEventHandlerList.get(idx);
            // Each message comes from its own handler so it is delivered to that handler's thread.
            // Receivers read the map under "event_data".
            Message msg = eventHandler.obtainMessage();
            msg.getData().putSerializable("event_data", data);
            eventHandler.sendMessage(msg);
        }
    }

    /**
     * Broadcast Receiver Receives SMS messages from OS and de-serializes them
     */
    class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,intent.toString());

            // Keeps any intent with a different action away from the pdu parsing.
            if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {

                Bundle bundle = intent.getExtras();
                SmsMessage[] msgs;

                if (bundle != null) {
                    //---retrieve the SMS message received---
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    String contents = "";
                    for (int i=0; i<pdus.length; i++){
                        // A map is made on every pass, but only the one from the last pass is
                        // filled and sent.
                        HashMap<String,Object> event_data = new HashMap<>();
                        msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                        // Parts are joined in order, e.g. bodies "Hel" and "lo" give "Hello".
                        contents += msgs[i].getMessageBody();
                        // the pdus are the parts of one text: it goes to the handlers whole, at its last part
                        if (i < pdus.length - 1)
                            continue;
                        event_data.put("event_type", "notification.phone.SMS");
                        event_data.put("number", msgs[i].getOriginatingAddress());
                        event_data.put("contents", contents);
                        // Number and contact name come from the last part's originating address.
                        String contactName = Utils.getContactName(mCtx,msgs[i].getOriginatingAddress());
                        event_data.put("name", contactName);
                        sendDataToRegisteredEventHandlers("notification.phone.SMS", event_data);
                    }
                }
            }
        }
    }
}
