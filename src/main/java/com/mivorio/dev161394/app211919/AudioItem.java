/*
 * The URI, titles and type are fixed at construction, while artist, album and shoutcast are
 * package fields filled in later. The parcel holds uri, title, description, type name, then the
 * three later fields; CREATOR reads them back in that order, so writeToParcel and CREATOR must
 * change together.
 */
package com.mivorio.dev161394.app211919;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: its URI, titles and source type.
 */
public final class AudioItem implements Parcelable {
	private final String uri;
	private final String title;
	private final String description;
	private final SourceType type;
	String artist;
	String album;
	String shoutcast;

	public AudioItem(String uri, String title, String description, SourceType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	public static AudioItem empty() {
		// Typed FILE, so an empty item counts as downloadable.
		return new AudioItem("", "", "", SourceType.FILE);
	}

	/** Same URI and title; either null is never the same. */
	public static boolean isSame(AudioItem a, AudioItem b) {
		// Description, type, artist, album and shoutcast are not compared.
		return a != null && b != null && TextUtils.equals(a.uri, b.uri) && TextUtils.equals(a.title, b.title);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getShoutcast() {
		return shoutcast;
	}

	public SourceType getType() {
		return type;
	}

	public boolean isAsset() {
		return type == SourceType.ASSET;
	}

	public boolean isDownloadable() {
		return type == SourceType.FILE;
	}

	/** A live stream's URI is shared, so others can tune in. */
	public boolean isUriShared() {
		return type.isLiveStream();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// Sent as the enum name, so type must be non-null here.
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(shoutcast);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so uri, title and description come back in
			// the order they were written.
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
					SourceType.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.shoutcast = in.readString();
			return item;
		}

		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
