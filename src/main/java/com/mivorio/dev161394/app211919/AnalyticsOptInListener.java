package com.mivorio.dev161394.app211919;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

/**
 * Keeps the stored ENABLE_ANALYTICS flag and the checkbox in step with the opt-out result.
 */
final class AnalyticsOptInListener implements OptInCallback {
	final CheckBoxPreference preference;
	final SharedPreferences preferences;
	AnalyticsOptInListener(SharedPreferences pref, CheckBoxPreference enabledPref) {
		preferences = pref;
		preference = enabledPref;
	}
	
	@Override
	public void onResult(boolean optedOut) {
		/* Update the checkbox & preferences */
		SharedPreferences.Editor editor = preferences.edit();

		// Save the inverse of the reported value as the enabled preference
		boolean updatedPref = !optedOut;
		// The preference and the checkbox get the same negated value, so the two always agree.
		editor.putBoolean("ENABLE_ANALYTICS", updatedPref);
		editor.commit();
		
		// Update the checkbox in the menu
		preference.setChecked(updatedPref);
	}
}
