package com.mivorio.dev161394.app211919;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads an asset track's metadata from its file descriptor, which it closes. The result is null
 * when the track can't be read.
 */
final class ArtworkLoader extends TrackInfoTask {

	ArtworkLoader(MetadataListener listener) {
		this.listener = listener;
	}

	private final MetadataListener listener;

	@Override
	protected final Object doInBackground(Object[] descriptors) {
		AssetFileDescriptor descriptor = (AssetFileDescriptor) descriptors[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			return new MetadataResult(retriever);
		}
		catch (Exception e) {
			return null;
		}
		finally {
			try {
				retriever.release();
				descriptor.close();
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
