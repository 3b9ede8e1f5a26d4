package io.getrelevant.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

//Monitor for when Android starts up (or restarts)
//Automatically start Seer interaction with the Android service.
public class StartupReceiver extends BroadcastReceiver {

	/**
	 * Android creates receivers itself and needs this public no-argument constructor.
	 */
	public StartupReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent bootintent) {
		Log.i("StartupReceiver",
				"Received startup event. Now starting SeerBackgroundService.");
		Intent mServiceIntent = new Intent(context, RelevantBackgroundService.class);

		// The explicit class picks the service; the action is just extra data for it.
		mServiceIntent.setAction("io.seer.appservice.SeerBackgroundService");
		context.startService(mServiceIntent);
	}
}
