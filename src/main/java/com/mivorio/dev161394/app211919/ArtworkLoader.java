package com.mivorio.dev161394.app211919;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads an asset track's metadata from its file descriptor, which it closes once the retriever
 * has it. The result is null when the track can't be read.
 */
final class ArtworkLoader extends TrackInfoLoader {

	ArtworkLoader(MetadataListener listener) {
		super(listener);
	}

	@Override
	void setDataSource(MediaMetadataRetriever retriever, Object source) {
		AssetFileDescriptor descriptor = (AssetFileDescriptor) source;
		try {
			retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		}
		finally {
			try {
				descriptor.close();
			}
			catch (Exception e) {
			}
		}
	}
}
