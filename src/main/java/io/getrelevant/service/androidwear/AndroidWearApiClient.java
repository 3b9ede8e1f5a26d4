/*
 * Keeps one process-wide Google Play services client for the Wearable API and uses it to push
 * title, text and color to a watch as a data item. getInstance creates the singleton. setContext
 * must then be called once to build and connect the client and to broadcast an enable intent to
 * NotificationIntentReceiver. sendDataToWatch writes only while the client is connected and
 * otherwise logs and drops the data. The connection callbacks only log state changes.
 */
package io.getrelevant.service.androidwear;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

public class AndroidWearApiClient implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener 
{
	// The path for the DataItem
	public static final String BOTH_PATH = "/both";
	// The keys for the map data
	public static final String KEY_CONTENT = "io.seer.appservice.androidwear.content";
	public static final String KEY_TITLE = "io.seer.appservice.androidwear.title";
	public static final String KEY_COLOR = "io.seer.appservice.androidwear.backgroundcolor";
	public static final String ACTION_DISMISS = "io.seer.appservice.androidwear.DISMISS";
	private static final int ICON_KEY = 0;
	public static final String WATCH_ONLY_PATH = "/watch-only";
	public static final int WATCH_ONLY_ID = 2;
	public static final int BOTH_ID = 4;
	public static final String KEY_NOTIFICATION_ID = "notification-id";
	public static final int PHONE_ONLY_ID = 3;
	private static final String TAG = AndroidWearApiClient.class
			.getSimpleName();

	/*
	 * 
	 * Static variables.
	 */

	private static AndroidWearApiClient sInstance;
	/**
	 * Static, so it is shared by every caller of the singleton.
	 */
	private static Context mCtx;

	private Handler mHandler;
	private GoogleApiClient mGoogleApiClient;

	private int postedNotificationCount = 0;

	private AndroidWearApiClient() 
	{

	}

	/**
	 * Double-checked locking, so only one instance is created even if several threads call this at
	 * once.
	 */
	public static AndroidWearApiClient getInstance() 
	{
		if (sInstance == null) 
		{
			synchronized (AndroidWearApiClient.class) 
			{
				if (sInstance == null)
					sInstance = new AndroidWearApiClient();
			}
		}

		return sInstance;
	}

	/**
	 * Only the first call initializes, because mHandler is then non-null. Later calls ignore their
	 * context and return the existing instance.
	 */
	public AndroidWearApiClient setContext(Context context) {
		if (mHandler == null) {
			mCtx = context;
			mHandler = new Handler(mCtx.getMainLooper());
			mGoogleApiClient = new GoogleApiClient.Builder(mCtx)
					.addApi(Wearable.API).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			mGoogleApiClient.connect();
			mCtx.sendBroadcast(new Intent(
					"io.seer.appservice.androidwear.ACTION_ENABLE_MESSAGES")
					.setClass(mCtx, NotificationIntentReceiver.class));
		}
		return sInstance;
	}

	public void sendDataToWatch(String title, String text, Boolean addIcon,
			String color) {

		// connect() is asynchronous, so calls made right after setContext may land here before the
		// connection is ready.
		if (mGoogleApiClient.isConnected()) {
			// Every call writes to the same BOTH_PATH data item, replacing the previous title,
			// text and color.
			PutDataMapRequest putDataMapRequest = PutDataMapRequest
					.create(BOTH_PATH);
			DataMap dataMap = putDataMapRequest.getDataMap();
			dataMap.putString(KEY_CONTENT, text);
			dataMap.putString(KEY_TITLE, title);
			dataMap.putString(KEY_COLOR, color);

			PutDataRequest request = putDataMapRequest.asPutDataRequest();

			PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
					.putDataItem(mGoogleApiClient, request);

			// The callback only reports failures. Success is silent and nothing is retried.
			pendingResult
					.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
						@Override
						public void onResult(
								final DataApi.DataItemResult result) {
							if (!result.getStatus().isSuccess()) {
								Log.e(TAG,
										"buildWatchOnlyNotification(): Failed to set the data, "
												+ "status: "
												+ result.getStatus()
														.getStatusCode());
							}
						}
					});

		} else {
			Log.e(TAG,
					"buildWearableOnlyNotification(): no Google API Client connection");
		}
	}

	@Override
	public void onConnected(Bundle connection) {
		Log.e(TAG, "Connected to Google API Client");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.e(TAG, "Connection Suspended to Google API Client");
	}

	// GoogleApiClient.OnConnectionFailedListener
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e(TAG, "Failed to connect to Google API Client");
	}
}
