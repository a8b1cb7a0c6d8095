package com.mivorio.dev161394.app211919;

/**
 * The podcasts feed screen: a tap opens the entry's link in the app.
 */
public final class Rss26364 extends RssListActivity {
	public Rss26364() {
		super(R.string.rss26364_url, RssActionSwitchMap.clickAction[RssClickAction.OPEN_LINK_IN_APP.ordinal()], false);
		refreshListener = new Rss26364RefreshListener(this);
		longClickListener = new Rss26364ItemLongClickListener(this);
	}
}
