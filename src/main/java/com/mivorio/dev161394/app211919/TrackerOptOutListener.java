package com.mivorio.dev161394.app211919;

/**
 * Stores the negated opt-out result as the enabled preference through saveOptOut.
 */
final class TrackerOptOutListener implements OptInCallback {
	final AnalyticsTracker tracker;
	
	TrackerOptOutListener(AnalyticsTracker aTracker) {
		tracker = aTracker;
	}
	
	@Override
	public void onResult(boolean optedOut) {
		AnalyticsTracker.getInstance().saveOptOut(!optedOut);
	}
}
