package com.mivorio.dev161394.app211919;

import android.preference.Preference;

final class AnalyticsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	/**
	 * Returning true lets the checkbox keep newValue. The tracker receives its negation as the
	 * opt-out flag.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The Analytics library has inverse logic than the preference setting
		AnalyticsTracker.getInstance().setAppOptOut(!(Boolean)newValue);
		return true;
	}
}
