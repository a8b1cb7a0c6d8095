/*
 * Updates the seek bar and the elapsed time text from the audio service position. While the
 * service is playing, it posts radio.timeUpdater again after 1000 ms.
 */
package com.mivorio.dev161394.app211919;

final class ProgressUpdateRunnable implements Runnable {

	ProgressUpdateRunnable(Radio8995 radio) {
		this.radio = radio;
	}
	
	private final Radio8995 radio;
	
    public void run() {
      if ((radio.audioService != null) && (radio.seekBar != null)) {
        int progress = radio.audioService.getPosition();
        // A position of -1 shows "0:00", but the seek bar still receives -1.
        if (progress != -1) {
          radio.seekBar.setProgress(progress);
          radio.setCurrentTime(TimeFormatter.format(progress));
        } else {
          radio.seekBar.setProgress(progress);
          radio.setCurrentTime("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
        }
      }
      else if (radio.audioService != null) {
    	// Without a seek bar, only the time text updates, and the repost goes through
    	// currentTimeView.
    	int progress = radio.audioService.getPosition();
        if (progress != -1) {
          radio.setCurrentTime(TimeFormatter.format(progress));
        } else {
          radio.setCurrentTime("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
        }
      }
    }
}
