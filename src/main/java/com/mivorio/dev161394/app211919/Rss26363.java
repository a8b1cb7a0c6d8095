package com.mivorio.dev161394.app211919;

/**
 * The news feed screen: a tap shows the entry's content.
 */
public final class Rss26363 extends RssListActivity {
	public Rss26363() {
		super(R.string.rss26363_url, RssActionSwitchMap.clickAction[RssClickAction.SHOW_RSS_CONTENT.ordinal()], false);
		refreshListener = new RssRefreshListener(this);
		longClickListener = new RssItemLongClickListener(this);
	}
}
