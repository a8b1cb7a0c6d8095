/*
 * A refresh callback that calls refresh(true) on its Rss26364 screen.
 */
package com.mivorio.dev161394.app211919;

final class RssRefreshListener2 implements RefreshListener {
	
	final Rss26364 screen;
	
	RssRefreshListener2(Rss26364 screen) {
		this.screen = screen;
	}
	
	@Override
	public void onRefresh() {
		screen.refresh(true);
	}	
}
