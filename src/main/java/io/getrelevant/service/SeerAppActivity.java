package io.getrelevant.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class SeerAppActivity extends Activity {
	private static final String LOGTAG = "SeerAppActivity";

	private RelevantBackgroundService mBoundService;
	
	Boolean mIsBound = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LOGTAG, "Activity starting.");		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Start the background service explicitly so it keeps running
		// independently of this activity's binding.
		Intent mServiceIntent = new Intent(this, RelevantBackgroundService.class);
		ComponentName retval;
		retval = getApplicationContext().startService(mServiceIntent);
		Log.i(LOGTAG, "Sent intent to start SeerBackgroundService. Result = " + retval);
		
		// Bind to the SeerBackgroundService.
		doBindService();		
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    	// This is called when the connection with the service has been
	        // established, giving us the service object we can use to
	        // interact with the service.  Because we have bound to a explicit
	        // service that we know is running in our own process, we can
	        // cast its IBinder to a concrete class and directly access it.
	    	mBoundService = ((RelevantBackgroundService.SeerBackgroundServiceBinder)service).getService();
	    	Log.i(LOGTAG, "Making a test API call to bound service: " + mBoundService.mInterface.testApiCall());
	    }

	    public void onServiceDisconnected(ComponentName className) {
	    	// This is called when the connection with the service has been
	        // unexpectedly disconnected -- that is, its process crashed.
	        mBoundService = null;
	        Toast.makeText(SeerAppActivity.this, "Seer Backgroundservice disconnected", 
	        		Toast.LENGTH_SHORT).show();
	    }
	};
	
	void doBindService() {
	    // Establish a connection with the service.  We use an explicit
	    // class name because we want a specific service implementation that
	    // we know will be running in our own process.
	    if (bindService(new Intent(SeerAppActivity.this, 
	    		RelevantBackgroundService.class), mServiceConnection, Context.BIND_ABOVE_CLIENT)) {
	        mIsBound = true;
	        Log.i(LOGTAG, "Bound to SeerBackgroundService.");
	    } else {
	    	Log.e(LOGTAG, "Binding failed to SeerBackgroundService.");
	    }
	}

	void doUnbindService() {
	    if (mIsBound) {
	        // Detach our existing connection.
	        unbindService(mServiceConnection);
	        mIsBound = false;
	        Log.i(LOGTAG, "Unbinding from SeerBackgroundService.");
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    Log.i(LOGTAG, "onDestroy() called");
		// When the Activity gets destroyed, we should release
		// the reference to the SeerBackgroundService that we bound
		// to earlier.
		doUnbindService();
	}
	
	
	
}
