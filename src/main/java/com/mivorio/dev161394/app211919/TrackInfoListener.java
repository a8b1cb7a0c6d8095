/*
 * Receives the ListenerStats a TrackInfoDownloader delivers in onPostExecute.
 */
package com.mivorio.dev161394.app211919;

interface TrackInfoListener {
	void onTrackInfo(ListenerStats stats);
}
