/*
 * Holds the content URI for channel rows; the _ID column name comes from BaseColumns.
 */
package com.mivorio.dev161394.app211919;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelsColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev161394.app211919.provider.RSSFeed/channels");
}
