package com.mivorio.dev161394.app211919;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads a file track's metadata from its path. The result is null when the track can't be read.
 */
class TrackInfoLoader extends TrackInfoTask {

	TrackInfoLoader(MetadataListener listener) {
		this.listener = listener;
	}

	private final MetadataListener listener;

	@Override
	protected final Object doInBackground(Object[] sources) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			setDataSource(retriever, sources[0]);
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

	void setDataSource(MediaMetadataRetriever retriever, Object path) throws Exception {
		// The map form takes a URL on the station host as well as a local path.
		retriever.setDataSource((String) path, new HashMap<String, String>());
	}

	@Override
	protected final void onPostExecute(Object result) {
		listener.onMetadata((MetadataResult) result);
	}
}
