/*
 * After a lookup failure, shows the track info dialog with only the item's title and description,
 * clears every other field, and logs an analytics event. Unlike the callbacks, it closes the
 * progress dialog before setting the fields.
 */
package com.mivorio.dev161394.app211919;

final class TrackInfoErrorRunnable implements Runnable {

	TrackInfoErrorRunnable(Radio8995 radio, AudioItem selectedItem) {
		this.radio = radio;
		item = selectedItem;
	}
	
	private final Radio8995 radio;
	private final AudioItem item;
	
	public void run() {
		radio.removeDialog(Radio8995.TRACK_INFO_PREPARE_DIALOG_ID);
		radio.dismissTrackInfo();
		radio.dismissProgressDialog();
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.fillTrackInfoDialog();
		radio.showingTrackInfo = true;
		radio.showDialog(Radio8995.TRACK_INFO_DIALOG_ID);
		Analytics.trackAnalyticsEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

}
