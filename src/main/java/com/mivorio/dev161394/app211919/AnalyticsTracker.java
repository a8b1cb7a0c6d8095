/*
 * Singleton holding the Google Analytics instance and tracker that init builds from a context.
 * Screen, event and opt-out calls forward to them and do nothing until init has succeeded. The
 * first successful init also registers an opt-out listener and installs an uncaught-exception
 * handler that chains to the previous default handler.
 */
package com.mivorio.dev161394.app211919;

import android.content.Context;

public final class AnalyticsTracker {

	private static boolean enabled = true;
	
	public static AnalyticsTracker getInstance() {
		return TrackerHolder.instance;
	}
	
	private com.google.analytics.tracking.android.ap analyticsInstance;
	private com.google.analytics.tracking.android.bn tracker;
	private Context context;
	
	private AnalyticsTracker() { }
	
	public void init(Context context) {
		
		// This is read before context is assigned. Because context is set only on success, a call
		// that sets nothing up leaves the next call counted as the first.
		boolean firstInit = this.context == null;
		
		if (context != null && enabled) {
			this.context = context.getApplicationContext();
	    	analyticsInstance = com.google.analytics.tracking.android.ap.a(context);	
	    	tracker = analyticsInstance.a("UA-XXXXXXXX-X");
	    	tracker.a(true); 
	    	tracker.b("3.0.10");
		}
    	
		if (firstInit && tracker != null) {
			setOptInCallback(new TrackerOptOutListener(this));
			
	    	com.google.analytics.tracking.android.v.a().a(300); 
	    	// Report uncaught exceptions through the tracker
			Thread.UncaughtExceptionHandler handler = new com.google.analytics.tracking.android.s( 
					tracker, 
					com.google.analytics.tracking.android.v.a(), 
					Thread.getDefaultUncaughtExceptionHandler(), 
					this.context);
	    	Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}
	
	public void setAppOptOut(boolean optedOut) {
		if (analyticsInstance != null)
			analyticsInstance.b(optedOut);
	}
	
	public void saveOptOut(boolean optedIn) {
		Analytics.setAnalyticsEnabled(this.context, optedIn);
	}
	
	public void setOptInCallback(OptInCallback callback) {
		if (analyticsInstance != null) 
			analyticsInstance.a(new TrackerCallbackAdapter(this, callback));
	}
	
	public void trackScreen(String screenName) {
		if (tracker != null && enabled) {
			tracker.c(screenName);			
		}
	}

	public void trackEmptyEvent() {
		// Empty strings are passed instead of null, so the label is not replaced by the package
		// name.
		trackEvent("","","",0L);
	}
	
	public void trackEvent(String category, String action, String label, Long value) {
		if (tracker != null && enabled) {
			if (label == null)
				label = "com.mivorio.dev161394.app211919";
			tracker.a(category, action, label, value);
		}
	}
	
	private static final class TrackerHolder { 
		/**
		 * The instance is created when TrackerHolder is first used, which happens on the first
		 * getInstance call.
		 */
		public static final AnalyticsTracker instance = new AnalyticsTracker();
	}
}
