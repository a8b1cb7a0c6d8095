/*
 * Holds a named track list, the index of the current track, a playback state and two modes that
 * steer advance. currentIndex is -1 when no track is current, and setCurrentIndex does not check
 * it, so readers go through getItem, which returns null out of range. A Playlist travels between
 * components as a Parcel. It is also rebuilt from a PlaylistFile's JSON, which restores the tracks
 * and the current index while the state and modes keep their defaults.
 */
package com.mivorio.dev161394.app211919;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Random;

/**
 * A named list of tracks with its current track, playback state and play modes.
 */
public final class Playlist implements Parcelable {
	private static final Random random = new Random();

	final String id;
	final String title;
	final String folder;
	String description;
	String imageUrl;
	final ArrayList<AudioItem> items = new ArrayList<AudioItem>();
	private int currentIndex = -1;
	private PlaybackState playbackState = PlaybackState.Stopped;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;

	Playlist(String id, String title, String folder) {
		this.id = id;
		this.title = title;
		this.folder = folder;
	}

	/** The playlist a PlaylistFile read, its current track kept. */
	public Playlist(PlaylistFile file, Context context) {
		// optString without a fallback yields an empty string for a missing key, while the
		// two-argument calls below keep null for a missing description or image.
		this(file.json.optString("id"), file.json.optString("title"), file.json.optString("folder"));
		description = file.json.optString("description", null);
		imageUrl = file.json.optString("imageUrl", null);
		JSONArray tracks = file.json.optJSONArray("tracks");
		for (int i = 0; tracks != null && i < tracks.length(); i++) {
			// Each type must be a SourceType constant name, as PlaylistFile.write stores it; an
			// unknown name makes valueOf throw IllegalArgumentException.
			JSONObject t = tracks.optJSONObject(i);
			items.add(new AudioItem(t.optString("uri"), t.optString("title"), t.optString("description"),
					SourceType.valueOf(t.optString("type"))));
		}
		// The current index is restored without a range check; a missing key gives -1.
		currentIndex = file.json.optInt("currentIndex", -1);
	}

	/** True when the Radio8995_track_* arrays give the playlist. */
	public static boolean isExpandable(Context context) {
		return context.getResources().getStringArray(R.array.Radio8995_track_files).length > 0;
	}

	public static void trace() {
		Log.d("Playlist", "trace");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getFolder() {
		return folder;
	}

	public int getCount() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++)
			if (AudioItem.isSame(items.get(i), item))
				return i;
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++)
			if (TextUtils.equals(items.get(i).getUri(), uri))
				return i;
		return -1;
	}

	/** Moves to the previous track, wrapping to the last; false when there is none. */
	public boolean moveToPrevious() {
		if (items.isEmpty())
			return false;
		// From 0, or from -1 when no track is current, this wraps to the last index: with 4
		// tracks, 0 goes to 3.
		currentIndex = currentIndex > 0 ? currentIndex - 1 : items.size() - 1;
		return true;
	}

	/**
	 * MANUAL moves to the next track, wrapping to the first. AUTOMATIC, at a track's end, keeps the
	 * track under ONE_TRACK, wraps under ALL_TRACKS and, under OFF, stays on the last track and
	 * returns false. SHUFFLE picks another track at random.
	 */
	public boolean advance(AdvanceMode mode) {
		int count = items.size();
		if (count == 0)
			return false;
		// Repeating one track holds only for automatic advances with a valid current track; a
		// manual skip still moves on.
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
			return true;
		// Shuffle needs two or more tracks; a single track falls through to the sequential rules
		// below.
		if (playlistMode == PlaylistMode.SHUFFLE && count > 1) {
			// Drawing from count - 1 values and shifting those at or above the current index skips
			// the current track without retrying. With 5 tracks and current 2, the draws 0..3
			// become 0, 1, 3 or 4. With no current track, all count values are possible.
			int next = random.nextInt(currentIndex >= 0 ? count - 1 : count);
			currentIndex = currentIndex >= 0 && next >= currentIndex ? next + 1 : next;
			return true;
		}
		// Only an automatic advance past the last track with repeat off stops, and currentIndex
		// stays on the last track.
		if (currentIndex + 1 >= count && mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.OFF)
			return false;
		// From -1 this starts at 0; from the last index it wraps to 0, so index 4 of 5 becomes 0.
		currentIndex = (currentIndex + 1) % count;
		return true;
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}

	public void setPlaybackState(PlaybackState state) {
		playbackState = state;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	public void setPlaylistMode(PlaylistMode mode) {
		playlistMode = mode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	/** The same playlist: the same id. */
	public boolean matches(Playlist other) {
		// TextUtils.equals treats two null ids as equal.
		return other != null && TextUtils.equals(id, other.id);
	}

	/** The same playlist with the same tracks, current track and playback state. */
	public boolean sameAs(Playlist other) {
		// The play and repeat modes are not compared; track identity is decided by
		// AudioItem.isSame.
		if (!matches(other) || other.items.size() != items.size() || other.currentIndex != currentIndex
				|| other.playbackState != playbackState)
			return false;
		for (int i = 0; i < items.size(); i++)
			if (!AudioItem.isSame(items.get(i), other.items.get(i)))
				return false;
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The field order here must match createFromParcel exactly, since a Parcel is read back by
		// position.
		out.writeString(id);
		out.writeString(title);
		out.writeString(folder);
		out.writeString(description);
		out.writeString(imageUrl);
		out.writeTypedList(items);
		out.writeInt(currentIndex);
		// Enums travel as their names and come back through valueOf, so renaming a constant breaks
		// reading parcels written under the old name.
		out.writeString(playbackState.name());
		out.writeString(playlistMode.name());
		out.writeString(repeatMode.name());
	}

	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
		public Playlist createFromParcel(Parcel in) {
			Playlist p = new Playlist(in.readString(), in.readString(), in.readString());
			p.description = in.readString();
			p.imageUrl = in.readString();
			// readTypedList fills the empty items list that the constructor created.
			in.readTypedList(p.items, AudioItem.CREATOR);
			p.currentIndex = in.readInt();
			p.playbackState = PlaybackState.valueOf(in.readString());
			p.playlistMode = PlaylistMode.valueOf(in.readString());
			p.repeatMode = RepeatMode.valueOf(in.readString());
			return p;
		}

		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}
	};
}
