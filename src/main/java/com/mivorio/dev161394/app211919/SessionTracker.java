package com.mivorio.dev161394.app211919;

import android.app.Activity;

/** Marks a screen's start in a session; Analytics counts the screens, so nothing else is kept. */
final class SessionTracker {
	private SessionTracker() {
	}

	static void track(Activity activity) {
	}
}
