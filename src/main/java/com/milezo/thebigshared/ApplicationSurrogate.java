package com.milezo.thebigshared;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/** ApplicationSurrogate
 * 
 * Use only if absolutely necessary!
 * Holds static references to the application context and tracker for use elsewhere.
 */
public class ApplicationSurrogate {
	
	/**
	 * Both fields stay null until their setters run; every getter caller depends on that start-up
	 * order.
	 */
	private static Context context;
	private static Tracker tracker;
	
	public static Context getAppContext() {
		return context;
	}
	
	public static void setAppContext(Context context) {
		ApplicationSurrogate.context = context;
	}
	
	public static Tracker getAppTracker() {
		return tracker;
	}
	
	public static void setAppTracker(Tracker tracker) {
		ApplicationSurrogate.tracker = tracker;
	}
}
