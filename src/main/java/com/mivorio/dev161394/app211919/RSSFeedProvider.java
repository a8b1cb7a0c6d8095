/*
 * Serves two SQLite tables through RssFeedDatabaseHelper: channels maps to rssfeed_channel, and
 * every entries form maps to rssfeed_entry. Query, update and delete share table, where and args,
 * so entries/# adds its row id to any caller selection. Insert on entries merges into an existing
 * row with the same channel and link, and a new entry row gets its thumbnail path stored right
 * after the insert.
 */
package com.mivorio.dev161394.app211919;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The feeds' channels and entries (content://com.mivorio.dev161394.app211919.provider.RSSFeed:
 * channels, entries, entries/#, entrieslist) over RssFeedDatabaseHelper. An entry's thumbnail
 * file is read and written through entries/#; its path is kept in _data, in the cache folder
 * that RssFeedDatabaseHelper.clearCache empties.
 */
public final class RSSFeedProvider extends ContentProvider {
	private static final String AUTHORITY = "com.mivorio.dev161394.app211919.provider.RSSFeed";
	private static final Uri ROOT_URI = Uri.parse("content://" + AUTHORITY);
	private static final int CHANNELS = 1;
	private static final int ENTRIES = 2;
	private static final int ENTRY = 3;
	private static final int ENTRIES_LIST = 4;
	/**
	 * NO_MATCH is what match returns for any URI not added in the static block.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private RssFeedDatabaseHelper dbHelper;

	static {
		matcher.addURI(AUTHORITY, "channels", CHANNELS);
		matcher.addURI(AUTHORITY, "entries", ENTRIES);
		matcher.addURI(AUTHORITY, "entries/#", ENTRY);
		matcher.addURI(AUTHORITY, "entrieslist", ENTRIES_LIST);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new RssFeedDatabaseHelper(getContext());
		return true;
	}

	/**
	 * Every matched code other than CHANNELS is an entries form, so a code added to the matcher
	 * lands on rssfeed_entry unless it is handled here.
	 */
	private static String table(Uri uri) {
		if (matcher.match(uri) == CHANNELS) {
			return "rssfeed_channel";
		}
		if (matcher.match(uri) == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return "rssfeed_entry";
	}

	/** entries/# narrows the selection to its row: where and args together. */
	private static String where(Uri uri, String selection) {
		if (matcher.match(uri) != ENTRY) {
			return selection;
		}
		// The caller's selection goes in parentheses so an OR inside it cannot escape the id test:
		// entries/42 with "read=0 OR starred=1" gives "_id=? AND (read=0 OR starred=1)".
		return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (matcher.match(uri) != ENTRY) {
			return selectionArgs;
		}
		ArrayList<String> all = new ArrayList<String>();
		// The id goes first to line up with the leading _id=? from where: entries/42 with args
		// ["1"] gives ["42", "1"].
		all.add(uri.getLastPathSegment());
		if (selectionArgs != null) {
			all.addAll(Arrays.asList(selectionArgs));
		}
		return all.toArray(new String[all.size()]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
		// Cursors watch the provider root together with its descendants, so a change notified on
		// any of its URIs, including a row URI from insert, reaches them.
		cursor.setNotificationUri(getContext().getContentResolver(), ROOT_URI);
		return cursor;
	}

	/**
	 * An entry whose non-empty link the channel already holds is updated in place, so a refresh
	 * doesn't list it twice. A new entry's _data names its file in the cache folder.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = -1;
		// Merging applies only to inserts on entries with a non-empty link; channels, entries/#
		// and entrieslist always insert a new row.
		if (matcher.match(uri) == ENTRIES && !TextUtils.isEmpty(values.getAsString("link"))) {
			String[] args = {values.getAsString("channel_id"), values.getAsString("link")};
			Cursor cursor = db.query("rssfeed_entry", new String[]{"_id"}, "channel_id=? AND link=?", args, null, null, null);
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
				// The existing row keeps its _id and _data; only the columns in values change.
				db.update("rssfeed_entry", values, "_id=?", new String[]{String.valueOf(id)});
			}
			cursor.close();
		}
		if (id == -1) {
			// insertOrThrow raises SQLException instead of returning -1, so id holds a real row id
			// past this line.
			id = db.insertOrThrow(table(uri), null, values);
			if (matcher.match(uri) == ENTRIES) {
				ContentValues data = new ContentValues();
				// _data is set after the insert because the file name needs the new row id: row 17
				// gets 17.jpg in the cache folder.
				data.put("_data", cacheFile(id).getPath());
				db.update("rssfeed_entry", data, "_id=?", new String[]{String.valueOf(id)});
			}
		}
		// For an entry inserted on entries with id 17, this is entries/17, the form that where and
		// openFile work with.
		Uri rowUri = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
		// Notifies the URI as given; cursors on the root still see it because they watch
		// descendants.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static File cacheFile(long id) {
		// The path is rebuilt from the id alone, so it matches the _data that insert stored for
		// the same row.
		return new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev161394.app211919/cache", id + ".jpg");
	}

	/** Writing makes the cache folder of the entry's file (its _data, set at insert) first. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (mode.contains("w")) {
			// Any mode containing w, such as "w", "rw" or "wt", creates the folder first, since
			// opening a file for writing fails when its folder is missing.
			cacheFile(ContentUris.parseId(uri)).getParentFile().mkdirs();
		}
		// openFileHelper queries this URI for its _data column and needs exactly one row, so only
		// entries/# works here.
		return openFileHelper(uri, mode);
	}
}
