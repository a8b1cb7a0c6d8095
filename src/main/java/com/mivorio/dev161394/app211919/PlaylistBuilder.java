/*
 * Collects a playlist's id, title, folder, description, image, modes and tracks; build then copies
 * them into a new Playlist whose current index starts at -1. A volatile TaskState tracks progress.
 * addTracks moves it from PENDING to RUNNING and build moves it from RUNNING to DONE. cancel sets
 * CANCELLED from any thread, which stops addTracks between tracks.
 */
package com.mivorio.dev161394.app211919;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds a playlist. The Context form builds the playlist named by a path, its folder the path's
 * folder; the (id, title) form expands one from the track arrays and can be cancelled from another
 * thread.
 */
public final class PlaylistBuilder {
	private String id;
	private String title;
	private String folder;
	private String description;
	private String imageUrl;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private final ArrayList<AudioItem> items = new ArrayList<AudioItem>();
	private volatile TaskState state = TaskState.PENDING;

	public PlaylistBuilder(Context context) {
	}

	public PlaylistBuilder(String id, String title) {
		// setPath also fills in the title and folder; the given title then replaces the one taken
		// from the path.
		setPath(id);
		this.title = title;
	}

	public PlaylistBuilder setPath(String path) {
		// "news/daily" gives the title "daily" and the folder "news"; "/daily" and "daily" both
		// give the folder "" because slash is 0 or -1.
		int slash = path.lastIndexOf('/');
		id = path;
		title = path.substring(slash + 1);
		folder = slash > 0 ? path.substring(0, slash) : "";
		return this;
	}

	public PlaylistBuilder setActivity(Activity activity) {
		return this;
	}

	public PlaylistBuilder setExpandMode(ExpandMode mode) {
		return this;
	}

	public PlaylistBuilder setOwnerClass(String className) {
		return this;
	}

	public PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	public PlaylistBuilder setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
		playlistMode = mode;
		return this;
	}

	/** One track per file; a type is "stream", "file" or "asset". Stops when cancelled. */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		if (state == TaskState.PENDING)
			state = TaskState.RUNNING;
		// files sets the count, so titles, descriptions and trackTypes need at least as many
		// entries. A cancel in mid-loop keeps the tracks already added.
		for (int i = 0; i < files.length && !isCancelled(); i++)
			items.add(new AudioItem(files[i], titles[i], descriptions[i],
					SourceType.valueOf(trackTypes[i].toUpperCase(Locale.US))));
		return this;
	}

	public Playlist build() {
		Playlist playlist = new Playlist(id, title, folder);
		playlist.description = description;
		playlist.imageUrl = imageUrl;
		// Items are copied into the playlist's own list, so later addTracks calls do not add to a
		// playlist already built.
		playlist.items.addAll(items);
		playlist.setRepeatMode(repeatMode);
		playlist.setPlaylistMode(playlistMode);
		// A cancelled builder stays CANCELLED; build still returns whatever was gathered.
		if (state == TaskState.RUNNING)
			state = TaskState.DONE;
		return playlist;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public void cancel() {
		state = TaskState.CANCELLED;
	}
}
