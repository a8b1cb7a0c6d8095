package com.mivorio.dev161394.app211919;

import android.widget.Toast;

/**
 * Shows an RssService error message in a toast, on the thread it is posted to.
 */
final class ErrorPoster implements Runnable {
	final RssService service;
	final String message;

	ErrorPoster(RssService service, String message) {
		this.service = service;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(service, message, Toast.LENGTH_LONG).show();
	}
}
