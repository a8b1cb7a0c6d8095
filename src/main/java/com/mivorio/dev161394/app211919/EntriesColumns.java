/*
 * Holds two content URIs on the RSS feed provider, one for single entry rows and one for the entry
 * list; _ID comes from BaseColumns.
 */
package com.mivorio.dev161394.app211919;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EntriesColumns implements BaseColumns {
    public static final Uri ENTRIES_URI   = Uri.parse("content://com.mivorio.dev161394.app211919.provider.RSSFeed/entries");
    public static final Uri ENTRIES_LIST_URI = Uri.parse("content://com.mivorio.dev161394.app211919.provider.RSSFeed/entrieslist");
}
