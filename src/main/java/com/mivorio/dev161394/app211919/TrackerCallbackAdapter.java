package com.mivorio.dev161394.app211919;

/**
 * Forwards a(optedOut) to the wrapped OptInCallback with the flag unchanged. The callback must be
 * non-null.
 */
final class TrackerCallbackAdapter implements com.google.analytics.tracking.android.as {
	final AnalyticsTracker tracker;
	final OptInCallback callback;
	
	TrackerCallbackAdapter(AnalyticsTracker analyticsTracker, OptInCallback optInCallback) {
		tracker = analyticsTracker;
		callback = optInCallback;
	}
	
	@Override
	public void a(boolean optedOut) {
		callback.onResult(optedOut);
	}
}
