/*
 * A refresh callback that calls refresh(true) on its Rss26363 screen.
 */
package com.mivorio.dev161394.app211919;

final class RssRefreshListener implements RefreshListener {
	
	final Rss26363 screen;
	
	RssRefreshListener(Rss26363 screen) {
		this.screen = screen;
	}
	
	 @Override
	public void onRefresh() {
		screen.refresh(true);
	}
}
