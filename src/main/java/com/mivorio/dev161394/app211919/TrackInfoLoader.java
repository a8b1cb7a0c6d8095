package com.mivorio.dev161394.app211919;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads a file track's metadata from its path. The result is null when the track can't be read.
 */
final class TrackInfoLoader extends TrackInfoTask {

	TrackInfoLoader(MetadataListener listener) {
		this.listener = listener;
	}

	private final MetadataListener listener;

	@Override
	protected final Object doInBackground(Object[] paths) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The map form takes a URL on the station host as well as a local path.
			retriever.setDataSource((String) paths[0], new HashMap<String, String>());
			return new MetadataResult(retriever);
		}
		catch (Exception e) {
			return null;
		}
		finally {
			try {
				retriever.release();
			}
			catch (Exception e) {
			}
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		listener.onMetadata((MetadataResult) result);
	}
}
