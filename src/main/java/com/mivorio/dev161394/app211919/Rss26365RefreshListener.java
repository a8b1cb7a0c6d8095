package com.mivorio.dev161394.app211919;

final class Rss26365RefreshListener implements RefreshListener {
	
	final Rss26365 screen;
	
	Rss26365RefreshListener(Rss26365 screen) {
		this.screen = screen;
	}
	
	@Override
	public void onRefresh() {
		// Every refresh event calls refresh(true) on the screen.
		screen.refresh(true);
	}	
}
