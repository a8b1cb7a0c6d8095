/*
 * Plain stand-in for the analytics service (it can't be had): hands out trackers by id and keeps
 * the app's opt-out (in its own preferences file, so it lasts as the real service's does). Nothing
 * is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class ap {
	static ap instance;
	final Map<String, bn> trackers = new HashMap<String, bn>();
	final SharedPreferences store;
	volatile boolean optOut;

	ap(Context context) {
		store = context.getSharedPreferences("analytics_stand_in", Context.MODE_PRIVATE);
		optOut = store.getBoolean("optOut", false);
	}

	public static synchronized ap a(Context context) {
		if (instance == null)
			instance = new ap(context.getApplicationContext());
		return instance;
	}

	public synchronized bn a(String trackingId) {
		bn tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new bn(this, trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public void b(boolean appOptOut) {
		Log.i("Analytics", "app opt-out " + appOptOut);
		optOut = appOptOut;
		store.edit().putBoolean("optOut", appOptOut).apply();
	}

	// Answers the opt-out state to the callback.
	public void a(as callback) {
		callback.a(optOut);
	}
}
