/*
 * Removes the prepare dialog and shows a long toast saying that track info is unavailable. No
 * track info fields are changed.
 */
package com.mivorio.dev161394.app211919;

import android.widget.Toast;

final class UnavailableTrackToast implements Runnable {

	final Radio8995 radio;
	
	UnavailableTrackToast(Radio8995 radio) {
		this.radio = radio;
	}
	
	@Override
	public void run() {
		radio.removeDialog(Radio8995.TRACK_INFO_PREPARE_DIALOG_ID);
		Toast.makeText(radio, "Unable to get track info for that item.",
				Toast.LENGTH_LONG).show();
	}
}
