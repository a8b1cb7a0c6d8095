/*
 * Callback that receives the artist, album and year read for a track, as a MetadataResult.
 */
package com.mivorio.dev161394.app211919;

interface MetadataListener {
	void onMetadata(MetadataResult metadataResult);
}
