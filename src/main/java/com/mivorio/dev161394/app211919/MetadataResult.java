package com.mivorio.dev161394.app211919;

import android.media.MediaMetadataRetriever;

/**
 * Artist, album and year read from a track's media metadata; a field is null when the track has none.
 */
final class MetadataResult {

	MetadataResult(MediaMetadataRetriever retriever) {
		artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
	}

	private final String artist;
	private final String album;
	private final String year;

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
