/*
 * Sends lifecycle, screen and event tracking to two trackers chosen by static flags, and keeps the
 * user's choice under ENABLE_ANALYTICS in default shared preferences. With the flags as set here,
 * only the AnalyticsTracker branches run. setupPreferences links the checkbox both ways: a user
 * change sets the tracker's opt-out, and an opt-out result rewrites the preference and the
 * checkbox.
 */
package com.mivorio.dev161394.app211919;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Static front for two trackers: the one guarded by analyticsEnabled and AnalyticsTracker guarded
 * by analyticsTrackerEnabled. Each call goes only to the trackers that are enabled.
 */
public final class Analytics {
	private static boolean analyticsEnabled = false;
	private static boolean analyticsTrackerEnabled = true;
	
	static void stopActivity(Activity activity) { 
		if (analyticsEnabled) {
			com.google.analytics.tracking.android.n.a().b(activity);
		}
		if (analyticsTrackerEnabled) {
			// Leaving an activity is reported to AnalyticsTracker as an event whose category,
			// action and label are all empty strings.
			AnalyticsTracker.getInstance().trackEmptyEvent();
		}
	}
	
	static void startActivity(Activity activity, String screenName) {
		if (analyticsEnabled) {
			com.google.analytics.tracking.android.n.a().a(activity);
		}
		if (analyticsTrackerEnabled) {
			AnalyticsTracker.getInstance().trackScreen(screenName);
		}
	}

	static void startSession(Context context) {
		if (analyticsEnabled) {
			com.google.analytics.tracking.android.n.a().a(context);
		}
		if (analyticsTrackerEnabled) {
			AnalyticsTracker.getInstance().init(context);
		}
	}
	

	/**
	 * Returns false for a null context and true when the key has never been stored, so analytics
	 * counts as enabled by default.
	 */
	static boolean isAnalyticsEnabled(Context context) {
		boolean enabled = false;
		if (context != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			if (pref != null)
				enabled = pref.getBoolean("ENABLE_ANALYTICS", true);
		}
		return enabled;
	}

	static void setAnalyticsEnabled(Context context, boolean enabled) {
		if (context != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("ENABLE_ANALYTICS", enabled);
				editor.commit();
			}
		}
	}

	static void setupPreferences(SherlockPreferenceActivity activity) {
		// The analytics preference screen is added only when at least one tracker is enabled. With
		// neither enabled, the settings show no analytics entry.
		if (Analytics.isTrackingEnabled()) {
			CheckBoxPreference enabledPref = null;
			activity.addPreferencesFromResource(R.xml.analytics_prefs);
			
			enabledPref = (CheckBoxPreference) activity.findPreference("ENABLE_ANALYTICS");
			if (enabledPref != null) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
				if (pref != null) {
					// This registration only takes effect after AnalyticsTracker.init has created
					// its analytics instance. Before that, setOptInCallback does nothing.
					AnalyticsTracker.getInstance().setOptInCallback(new AnalyticsOptInListener(pref,enabledPref));
				}
				
				enabledPref.setOnPreferenceChangeListener(new AnalyticsPreferenceChangeListener());
			}
		}
	}
	
	static void trackPage(String pageName) {
		if (analyticsEnabled) {
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().c(pageName);
		}
	}
	
	static void trackEvent(String category, String action) {
		// The null label is replaced by the package name inside AnalyticsTracker.trackEvent, so
		// events sent to AnalyticsTracker always carry a label.
		trackGoogleEvent(category, action, null);
		trackAnalyticsEvent(category, action, null);
	}
	
	static void trackGoogleEvent(String category, String action, String label) {
		if (analyticsEnabled) {
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().a(category, action, label, null);
		}
	}
	
	static void trackAnalyticsEvent(String category, String action, String label) {
		if (analyticsTrackerEnabled)
			AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
	}

	static boolean isTrackingEnabled() { return analyticsEnabled || analyticsTrackerEnabled; }

	static void trackAdClick() {
		// Category and action pairs such as AdMob and Clicked are the event names that each
		// enabled tracker receives.
		trackEvent("AdMob","Clicked");
	}

	static void trackAdReceived() {
		trackEvent("AdMob","Received");
	}
	
	static void trackAdFailed() {
		trackEvent("AdMob","Failed (Nothing Received)");
	}
	
	static void trackTapgageShown() {
		trackEvent("Tapgage","Shown");
	}
	
}
