/*
 * Clears showingTrackInfo whenever any dialog button is clicked, whatever button index is passed.
 */
package com.mivorio.dev161394.app211919;

import android.content.DialogInterface;

final class DismissFlagClickListener implements DialogInterface.OnClickListener {
	DismissFlagClickListener(Radio8995 radio) {
		this.radio = radio;
	}
	
	final Radio8995 radio;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;			
	}
}
