/*
 * Scrolls the view to x 0 and to radio.trackInfoScrollY, which is read when run() executes, not
 * when the runnable is built.
 */
package com.mivorio.dev161394.app211919;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
	ScrollToRunnable(Radio8995 radio, ScrollView scroller) {
		this.radio = radio;
		scrollView = scroller;
	}
	
	final ScrollView scrollView;
	final Radio8995 radio;
	
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
