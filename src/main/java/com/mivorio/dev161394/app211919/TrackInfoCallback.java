/*
 * Builds track info from listener stats for the selected item and replaces the prepare dialog with
 * the track info dialog. When stats exist, the song title is appended to the item title and a
 * multi-line stats text is built. Otherwise only the item title is shown. Artist, album and year
 * are always cleared.
 */
package com.mivorio.dev161394.app211919;

final class TrackInfoCallback implements TrackInfoListener {

	TrackInfoCallback(Radio8995 radio, AudioItem selectedItem) {
		this.radio = radio;
		item = selectedItem;
	}
	
	private final Radio8995 radio;
	private final AudioItem item;
	
	@Override
	public void onTrackInfo(ListenerStats stats) {
		radio.removeDialog(Radio8995.TRACK_INFO_PREPARE_DIALOG_ID);
		radio.dismissTrackInfo();
		// Stats equal to the shared empty instance count as no stats; this comparison is by
		// reference.
		if(stats != null && stats != ListenerStats.empty()) {
			String newline = System.getProperty("line.separator");
			if(stats.getSongTitle().length() > 0) {
				// For example, item "Station" and song "Song" give "Station", two line separators,
				// then "Song".
				radio.trackInfoTitle = item.getTitle() + newline + newline + stats.getSongTitle();
			}
			else {
				radio.trackInfoTitle = item.getTitle();
			}
			StringBuilder builder = new StringBuilder();
			// Any non-zero status reads as online.
			builder.append(stats.getStatus() != 0 ? "Status: online" : "Status: offline");
			builder.append(newline);
			builder.append("Current Listeners: ").append(stats.getCurrentListeners()).append(" (").append(stats.getUniqueListeners()).append(" unique)");
			builder.append(newline);
			builder.append("Peak Listeners: ").append(stats.getPeakListeners());
			builder.append(newline);
			builder.append("Max Listeners: ").append(stats.getMaxListeners());
			builder.append(newline);
			builder.append("Bitrate: ").append(stats.getBitrate());
			radio.trackInfoShoutcast = builder.toString();
		}
		else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.fillTrackInfoDialog();
		radio.showingTrackInfo = true;
		radio.dismissProgressDialog();
		radio.showDialog(Radio8995.TRACK_INFO_DIALOG_ID);
		Analytics.trackAnalyticsEvent("Radio", "Show Track Info", "7.html");
	}
}
