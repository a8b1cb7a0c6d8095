/*
 * Runs on the IntentService worker thread, one intent at a time: it opens the named app-private
 * file, parses it with AudioCacheMap's stream constructor, and sends exactly one broadcast in the
 * default category. The broadcast carries the filename back so a receiver can tell which load
 * finished.
 */
package com.mivorio.dev161394.app211919;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap kept in the named file and answers LOADED (with the map in AUDIO_CACHE),
 * CANCELLED or ERROR. A file not written yet holds an empty cache.
 */
public class AudioCacheLoader extends IntentService {
	/**
	 * Set in onDestroy and read by the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String filename = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FILENAME");
		final Intent answer = new Intent();
		AudioCacheMap cache = null;
		try {
			final DataInputStream in = new DataInputStream(openFileInput(filename));
			try {
				cache = new AudioCacheMap(in);
			} finally {
				in.close();
			}
		} catch (final FileNotFoundException e) {
			cache = new AudioCacheMap();
		} catch (final IOException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Checked after reading, so a load that ends during teardown reports CANCELLED even when
		// the map was read.
		if (cancelled) {
			answer.setAction("com.mivorio.dev161394.app211919.AudioCacheLoader.broadcast.CANCELLED");
		} else if (cache == null) {
			answer.setAction("com.mivorio.dev161394.app211919.AudioCacheLoader.broadcast.ERROR");
		} else {
			answer.setAction("com.mivorio.dev161394.app211919.AudioCacheLoader.broadcast.LOADED");
			answer.putExtra("com.mivorio.dev161394.app211919.extra.AUDIO_CACHE", cache);
		}
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		answer.putExtra("com.mivorio.dev161394.app211919.extra.FILENAME", filename);
		sendBroadcast(answer);
	}
}
