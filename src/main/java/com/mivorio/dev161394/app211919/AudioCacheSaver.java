/*
 * Mirrors AudioCacheLoader on the IntentService worker thread. The map arrives as a parcel extra,
 * is written into the app-private file with AudioCacheMap.write, and one broadcast in the default
 * category carries the filename back.
 */
package com.mivorio.dev161394.app211919;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

// Writes the AudioCacheMap of an intent to the named file and answers SAVED, CANCELLED or ERROR.
public class AudioCacheSaver extends IntentService {
	private volatile boolean cancelled;

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	public void onDestroy() {
		// Checked only before writing, so a write already under way still finishes.
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String filename = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FILENAME");
		final AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev161394.app211919.extra.AUDIO_CACHE");
		// ERROR is the default action. Only a cancel or a finished write replaces it, so a missing
		// map or an IOException is reported as ERROR.
		final Intent answer = new Intent("com.mivorio.dev161394.app211919.AudioCacheSaver.broadcast.ERROR");
		if (cancelled) {
			answer.setAction("com.mivorio.dev161394.app211919.AudioCacheSaver.broadcast.CANCELLED");
		} else if (cache != null) {
			try {
				// MODE_PRIVATE replaces any earlier contents of the file rather than appending.
				final DataOutputStream out = new DataOutputStream(openFileOutput(filename, MODE_PRIVATE));
				try {
					cache.write(out);
				} finally {
					out.close();
				}
				answer.setAction("com.mivorio.dev161394.app211919.AudioCacheSaver.broadcast.SAVED");
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		answer.putExtra("com.mivorio.dev161394.app211919.extra.FILENAME", filename);
		sendBroadcast(answer);
	}
}
