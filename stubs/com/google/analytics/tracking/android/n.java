/*
 * Plain stand-in for the analytics service's activity tracker (the service can't be had): records
 * screen starts and stops on a tracker of the stand-in ap. Nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public final class n {
	static final n instance = new n();
	static bn tracker;

	public static n a() {
		return instance;
	}

	public static bn b() {
		return tracker;
	}

	public void a(Context context) {
		tracker = ap.a(context).a("activities");
	}

	public void a(Activity activity) {
		a((Context) activity);
		tracker.c(activity.getClass().getSimpleName());
	}

	public void b(Activity activity) {
		tracker.hit("stop " + activity.getClass().getSimpleName());
	}
}
