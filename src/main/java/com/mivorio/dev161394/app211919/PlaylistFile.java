/*
 * Saves a Playlist as one UTF-8 JSON object holding a timestamp, the playlist's fields and a
 * tracks array. It also reads such an object back from app-private storage into json and
 * timestamp, from which the Playlist(PlaylistFile, Context) constructor rebuilds the playlist. A
 * read moves state from PENDING to RUNNING to DONE, or to ERROR on bad JSON.
 */
package com.mivorio.dev161394.app211919;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A playlist saved as JSON text with the time it was saved. state is set from the main thread to
 * cancel a read.
 */
public final class PlaylistFile {
	volatile TaskState state = TaskState.PENDING;
	/**
	 * Set at save time by the Playlist constructor form, or from the file's timestamp key on read.
	 */
	long timestamp;
	JSONObject json;
	private Playlist playlist;

	public PlaylistFile() {
	}

	public PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
		timestamp = System.currentTimeMillis();
	}

	/** Reads the file; FileNotFoundException when there is none, IOException when it is not a playlist. */
	public void read(Context context, String fileName) throws IOException {
		if (state == TaskState.PENDING)
			state = TaskState.RUNNING;
		// openFileInput looks in the app's private files folder and throws FileNotFoundException
		// when the name is absent.
		InputStream in = context.openFileInput(fileName);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			// A cancel stops the copy early; whatever was read by then is still parsed below.
			for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); )
				text.write(buffer, 0, n);
		} finally {
			in.close();
		}
		try {
			json = new JSONObject(text.toString("UTF-8"));
			// getLong throws JSONException on a missing or non-numeric timestamp, so such a file
			// also counts as no playlist.
			timestamp = json.getLong("timestamp");
		} catch (JSONException e) {
			state = TaskState.ERROR;
			throw new IOException(e);
		}
		// Only a RUNNING read becomes DONE, so a cancellation set in the meantime is kept.
		if (state == TaskState.RUNNING)
			state = TaskState.DONE;
	}

	/**
	 * Needs the playlist passed to the constructor. A null description or image makes put drop the
	 * key, and read turns the missing key back into null through optString's fallback. Closing out
	 * is left to the caller.
	 */
	public void write(DataOutputStream out) throws IOException {
		try {
			JSONObject o = new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
					.put("title", playlist.getTitle()).put("folder", playlist.getFolder())
					.put("description", playlist.getDescription()).put("imageUrl", playlist.getImageUrl())
					.put("currentIndex", playlist.getCurrentIndex());
			JSONArray tracks = new JSONArray();
			for (int i = 0; i < playlist.getCount(); i++) {
				AudioItem item = playlist.getItem(i);
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("type", item.getType().name()));
			}
			// The keys written here are the ones the Playlist JSON constructor reads; the playback
			// state and modes are not saved.
			out.write(o.put("tracks", tracks).toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}
}
