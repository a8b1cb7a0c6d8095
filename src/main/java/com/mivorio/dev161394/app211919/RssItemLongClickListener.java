/*
 * A long press on a list row opens Rss26363's item menu for that position. Returning true marks
 * the long click as handled, so no normal click follows.
 */
package com.mivorio.dev161394.app211919;

import android.view.View;
import android.widget.AdapterView;

final class RssItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final Rss26363 screen;
	
	RssItemLongClickListener(Rss26363 screen) {
		this.screen = screen;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		screen.showItemMenu(position);
		return true;
	}
}
