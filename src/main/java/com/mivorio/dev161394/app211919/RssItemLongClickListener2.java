/*
 * A long press on a row calls showItemMenu on Rss26364 with the row position. Returning true
 * consumes the event, so no normal click follows.
 */
package com.mivorio.dev161394.app211919;

import android.view.View;
import android.widget.AdapterView;

final class RssItemLongClickListener2 implements AdapterView.OnItemLongClickListener {
	
	final Rss26364 screen;
	
	RssItemLongClickListener2(Rss26364 screen) {
		this.screen = screen;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		screen.showItemMenu(position);
		return true;
	}
}
