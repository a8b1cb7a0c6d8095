/*
 * Handles a metadata result for the selected item by replacing the prepare dialog with a filled
 * track info dialog. A null result leaves artist, album and year empty. The title and description
 * always come from the item, not from the result.
 */
package com.mivorio.dev161394.app211919;

final class MetadataCallback implements MetadataListener {

	final Radio8995 radio;
	final AudioItem item;
	
	MetadataCallback(Radio8995 radio, AudioItem selectedItem) {
		this.radio = radio;
		item = selectedItem;
	}
	
	@Override
	public void onMetadata(MetadataResult metadataResult) {
		radio.removeDialog(Radio8995.TRACK_INFO_PREPARE_DIALOG_ID);
		radio.dismissTrackInfo();
		radio.trackInfoTitle = item.getTitle();
		if(metadataResult != null) {
			radio.trackInfoArtist = metadataResult.getArtist();
			radio.trackInfoAlbum = metadataResult.getAlbum();
			radio.trackInfoYear = metadataResult.getYear();
		}
		else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Clearing the shoutcast text keeps listener stats from an earlier lookup out of this
		// dialog.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.fillTrackInfoDialog();
		radio.showingTrackInfo = true;
		radio.dismissProgressDialog();
		radio.showDialog(Radio8995.TRACK_INFO_DIALOG_ID);
		Analytics.trackAnalyticsEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
