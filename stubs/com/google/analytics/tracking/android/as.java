/*
 * Plain stand-in for the analytics service (it can't be had): the callback that receives the
 * app's opt-out state (true when opted out).
 */
package com.google.analytics.tracking.android;

public interface as {
	void a(boolean optedOut);
}
