package com.mivorio.dev161394.app211919;

import android.content.Context;

/** The radio's sources are live streams. */
final class PodcastPreferences {
	private PodcastPreferences() {
	}

	static SourceType getSourceType(Context context) {
		return SourceType.STREAM;
	}
}
