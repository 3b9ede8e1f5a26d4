/*
 * Contract for a background service that accepts a Handler for activity callbacks.
 */
package io.getrelevant.service;

import android.os.Handler;

public interface SeerBackgroundServiceInterface {
	public void setActivityCallbackHandler(Handler eventHandler);
	
	// For development/debugging purposes
	public String testApiCall();
}
