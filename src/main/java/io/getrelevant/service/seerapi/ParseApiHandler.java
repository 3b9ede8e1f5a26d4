/*
 * Keeps one shared handler instance, which stores an Android Context supplied through setContext.
 */
package io.getrelevant.service.seerapi;

import android.content.Context;

public class ParseApiHandler {
	private static final String TAG = "ParseApiHandler";
	private static final ParseApiHandler INSTANCE = new ParseApiHandler();
	public static ParseApiHandler getInstance() {
		return ParseApiHandler.INSTANCE;
	}
	protected ParseApiHandler() {
	}
    
    private Context mCtx;
	/**
	 * Returns this so it can chain after getInstance; each call replaces the stored context.
	 */
	public ParseApiHandler setContext(Context ctx){
    	mCtx = ctx;
    	return this;
    }
}
