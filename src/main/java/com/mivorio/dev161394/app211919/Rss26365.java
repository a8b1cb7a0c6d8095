package com.mivorio.dev161394.app211919;

/**
 * The videos feed screen, with thumbnails: a tap opens the entry's link in the browser.
 */
public final class Rss26365 extends RssListActivity {
	public Rss26365() {
		super(R.string.rss26365_url, RssActionSwitchMap.clickAction[RssClickAction.OPEN_LINK_IN_BROWSER.ordinal()], true);
		refreshListener = new RssRefreshListener3(this);
		longClickListener = new RssItemLongClickListener3(this);
	}
}
