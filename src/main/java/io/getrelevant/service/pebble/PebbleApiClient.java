/*
 * Singleton that links the phone to one Pebble watch app, identified by BLINQ_UUID, through
 * PebbleKit. getInstance builds the instance with no context, so setContext must run before
 * registerCallBackHandler or sendDataToWatch, because both read the static ctx. Outgoing data is
 * sent by starting the watch app, waiting one second, then sending a PebbleDictionary keyed by the
 * constants below. Incoming messages are acknowledged, and the KEY_TITLE value is mapped to a
 * logged button-click event name.
 */
package io.getrelevant.service.pebble;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.getpebble.android.kit.util.PebbleTuple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class PebbleApiClient {
	private static final String TAG = PebbleApiClient.class.getSimpleName();

	//************************************************************************
	// MESSAGE KEYS
	//************************************************************************
	private static final int KEY_ICON = 0;
	/**
	 * These integer keys are shared with the watch app; KEY_TITLE carries a title outward but a
	 * numeric button event inward.
	 */
	private static final int KEY_TITLE = 1;
	private static final int KEY_SUBTITLE = 2;
	private static final int KEY_MESSAGE = 3;
	private static final int KEY_BLINQ_VIBE = 4;
	


	//************************************************************************
	// BLINQ UUID -- 868055f0-fe1d-466d-a8d1-30a417e36095
	//************************************************************************
	public static final UUID BLINQ_UUID = UUID.fromString("868055f0-fe1d-466d-a8d1-30a417e36095");
	
	//************************************************************************
	// PRIVATE MEMBERS
	//************************************************************************
	private static volatile PebbleApiClient sInstance = null;
	private Handler mHandler;
	private DefaultHttpClient mClient;
	private static Context ctx = null;
	
	/** Connection timeout */
	private static final int CONNECT_TIMEOUT = 2500;

	/** Socket timeout */
	private static final int REQUEST_TIMEOUT = 5000;
	
	/**
	 * getInstance passes null here, so the handler and ctx stay unset until setContext fills them.
	 */
	private PebbleApiClient(Context context) {
		if (context != null) {
			mHandler = new Handler(context.getMainLooper());
			ctx = context;
		}
		mClient = new DefaultHttpClient(); 
		HttpConnectionParams.setConnectionTimeout(mClient.getParams(), CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(mClient.getParams(), REQUEST_TIMEOUT);
	}

	/**
	 * Double-checked locking on a volatile field, so at most one instance is created even when
	 * threads race here.
	 */
	public static PebbleApiClient getInstance() {
		if (sInstance == null) {
			synchronized (PebbleApiClient.class) {
				if (sInstance == null) {
					sInstance = new PebbleApiClient(null);
				} 
			}
		}
		return sInstance;
	}

	/**
	 * Only the first call while mHandler is null takes effect; later contexts are ignored. A null
	 * context throws NullPointerException at getMainLooper.
	 */
	public PebbleApiClient setContext(Context context) {
		if (mHandler == null) {
			ctx = context;
			mHandler = new Handler(context.getMainLooper());
		}
		return sInstance;
	}
	
	public void registerCallBackHandler()
	{
		//Handling the callback 
		PebbleKit.registerReceivedDataHandler(ctx, new PebbleKit.PebbleDataReceiver(BLINQ_UUID){
            @Override
            public void receiveData(Context context, int transactionId, PebbleDictionary data) {

               // Acknowledging before parsing means the watch gets its ack even if parseInt below
               // throws.
               PebbleKit.sendAckToPebble(context.getApplicationContext(), transactionId);
               List<PebbleTuple> results = new ArrayList<PebbleTuple>();
               Iterator<PebbleTuple> iterator = data.iterator();

               while(iterator.hasNext()) {
                  results.add(iterator.next());
               }
               
              
     
    	         String eventType = "";
    	         for(PebbleTuple tup : results) {
                  switch(tup.key) {
                     case KEY_TITLE:
                        // The last decimal digit picks the event: 21 gives 1 (single), 12 gives 2
                        // (double), 43 gives 3 (long), and 20 leaves eventType empty. A
                        // non-numeric value throws NumberFormatException.
                        int eventNum = Integer.parseInt(tup.value.toString());
                        if(eventNum % 10 == 1) {
                           eventType = "action.button.click.single";
                        } else if(eventNum % 10 == 2) {
                           eventType = "action.button.click.double";
                        } else if(eventNum % 10 == 3) {
                           eventType = "action.button.click.long";
                        }
                        
                        Log.i(TAG, "Receive button click event: " + eventType);
                        break;
                     default:
                        // All other keys are skipped without logging.
                        continue;
                  }
               }
            }
		});
	}
	
	public void sendDataToWatch(String title, String subTitle, String message, 
			Boolean vibrate){
		if (title == null)
			title = "";
		if (subTitle == null)
			subTitle = "";
		if (message == null)
			message = "";
		PebbleKit.startAppOnPebble(ctx, BLINQ_UUID);
		try {
			// This blocks the calling thread for a second, so calling from the UI thread freezes
			// it. On interrupt the flag is restored and nothing is sent.
			Thread.sleep(1000); //1 sec delay to let the App start on Pebble
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			Thread.currentThread().interrupt();
			return;
		}
		final PebbleDictionary data = new PebbleDictionary();
        data.addString(KEY_MESSAGE, message);
        data.addUint8(KEY_ICON, (byte) 2);
        data.addString(KEY_TITLE, title);
        data.addString(KEY_SUBTITLE, subTitle);
        // A null vibrate is unboxed in the comparison and throws NullPointerException.
        data.addUint8(KEY_BLINQ_VIBE, (byte) (vibrate == true? 1:0));
        
        try {
        	Log.i(TAG, "sendDataToWatch: title: "+title+", subTitle: "+ subTitle+ ", message: "+message);
            PebbleKit.sendDataToPebble(ctx, BLINQ_UUID, data);
        } catch (final Exception exp) {
        	Log.i(TAG, "sendDataToWatch Exception : "+ exp.getMessage());
        }
	}
}
