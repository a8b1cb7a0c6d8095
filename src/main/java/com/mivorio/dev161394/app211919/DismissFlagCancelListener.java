/*
 * When the dialog is cancelled, clears the activity's showingTrackInfo flag, so the track info is
 * no longer recorded as showing.
 */
package com.mivorio.dev161394.app211919;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
	DismissFlagCancelListener(Radio8995 radio) {
		this.radio = radio;
	}
	
	final Radio8995 radio;

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;			
	}
}
