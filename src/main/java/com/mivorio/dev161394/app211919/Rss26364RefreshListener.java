package com.mivorio.dev161394.app211919;

final class Rss26364RefreshListener implements RefreshListener {
	
	final Rss26364 screen;
	
	Rss26364RefreshListener(Rss26364 screen) {
		this.screen = screen;
	}
	
	@Override
	public void onRefresh() {
		// Every refresh event calls refresh(true) on the screen.
		screen.refresh(true);
	}	
}
