package com.mivorio.dev161394.app211919;

import android.os.Handler;

/**
 * Runs a runnable every delay milliseconds while scheduled, e.g. to blink the paused time. Its
 * owner posts task and sets scheduled, and removes task and clears scheduled to stop it.
 */
final class ProgressHider {
	final Handler handler = new Handler();
	final long delay = 500;
	boolean scheduled;
	final Runnable task;

	ProgressHider(final Runnable runnable) {
		task = new Runnable() {
			public void run() {
				runnable.run();

				if (scheduled)
					handler.postDelayed(this, delay);
			}
		};
	}
}
