/*
 * When the dialog is cancelled, cancels a running track info task, allowing interruption, and then
 * closes the progress dialog, the track info and the prepare dialog. If there is no task, it does
 * nothing.
 */
package com.mivorio.dev161394.app211919;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	CancelTaskListener(Radio8995 radio) {
		this.radio = radio;
	}
	
	final Radio8995 radio;

	@Override
	public void onCancel(DialogInterface dialog) {
		if(radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.dismissProgressDialog();
			radio.dismissTrackInfo();
			radio.removeDialog(Radio8995.TRACK_INFO_PREPARE_DIALOG_ID);
		}	
	}
}
