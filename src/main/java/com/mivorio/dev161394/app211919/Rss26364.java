package com.mivorio.dev161394.app211919;

/**
 * The podcasts feed screen: a tap opens the entry's link in the app.
 */
public final class Rss26364 extends RssListActivity {
	public Rss26364() {
		super(R.string.rss26364_url, RssActionSwitchMap2.clickAction[RssClickAction2.OPEN_LINK_IN_APP.ordinal()], false);
		refreshListener = new RssRefreshListener2(this);
		longClickListener = new RssItemLongClickListener2(this);
	}
}
