/*
 * A refresh callback that calls refresh(true) on its Rss26365 screen.
 */
package com.mivorio.dev161394.app211919;

final class RssRefreshListener3 implements RefreshListener {
	
	final Rss26365 screen;
	
	RssRefreshListener3(Rss26365 screen) {
		this.screen = screen;
	}
	
	@Override
	public void onRefresh() {
		screen.refresh(true);
	}	
}
