/*
 * Plain stand-in for the analytics service's tracker (the service can't be had): records each
 * hit in memory (hits) and the log, unless the app opted out. Nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class bn {
	public final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
	final ap owner;
	final String trackingId;
	boolean option;
	String appVersion;

	bn(ap analytics, String id) {
		owner = analytics;
		trackingId = id;
	}

	public void a(boolean value) {
		option = value;
	}

	public void b(String version) {
		appVersion = version;
	}

	// A screen view.
	public void c(String screen) {
		hit("screen " + screen);
	}

	// An event.
	public void a(String category, String action, String label, Long value) {
		hit("event " + category + "/" + action + "/" + label + "/" + value);
	}

	void hit(String hit) {
		if (owner.optOut)
			return;
		Log.i("Analytics", trackingId + " " + hit);
		hits.add(hit);
	}
}
