/*
 * Plain stand-in for the analytics service's dispatcher (the service can't be had): keeps the
 * dispatch period; there is nothing to dispatch.
 */
package com.google.analytics.tracking.android;

public final class v {
	static final v instance = new v();
	int dispatchPeriod;

	public static v a() {
		return instance;
	}

	public void a(int seconds) {
		dispatchPeriod = seconds;
	}
}
