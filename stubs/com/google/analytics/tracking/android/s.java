/*
 * Plain stand-in for the analytics service's exception reporter (the service can't be had):
 * records an uncaught exception as a hit on the tracker, then passes it on to the previous
 * handler.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public final class s implements Thread.UncaughtExceptionHandler {
	final bn tracker;
	final Thread.UncaughtExceptionHandler next;

	public s(bn aTracker, v dispatcher, Thread.UncaughtExceptionHandler previous, Context context) {
		tracker = aTracker;
		next = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		tracker.hit("exception " + e);
		if (next != null)
			next.uncaughtException(thread, e);
	}
}
