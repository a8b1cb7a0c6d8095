/*
 * A per-row cache of child views, plus the id of the entry last bound to that row.
 */
package com.mivorio.dev161394.app211919;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	TextView titleView = null;
	TextView descriptionView = null;
	TextView dateView = null;
	ImageView thumbnailView = null;
	int entryId = 0;
}
