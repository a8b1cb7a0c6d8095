package com.mivorio.dev161394.app211919;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {

	BlinkVisibilityRunnable(Radio8995 radio) {
		this.radio = radio;
	}
	
	private final Radio8995 radio;
	
    // Toggles the time view on each run so that it blinks.
    public void run() {
      if (radio.currentTimeView != null) {
        if (radio.blinkVisible) {
          radio.currentTimeView.setVisibility(View.VISIBLE);
        } else {
          radio.currentTimeView.setVisibility(View.INVISIBLE);
        }
        // The flag flips on every run, so visible and invisible alternate. Without a time view
        // nothing changes.
        radio.blinkVisible = !radio.blinkVisible;
      }
    }
}
