/*
 * Opens rssfeed.db at schema version 2, with one table for channels and one for entries, and trims
 * each channel's entries every time the helper is constructed. Trimming calls getWritableDatabase,
 * so onCreate or onUpgrade finish before any trim query runs. An upgrade from version 1 adds the
 * media_link column. Any other upgrade drops both tables, empties the external cache directory and
 * recreates the schema.
 */
package com.mivorio.dev161394.app211919;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.File;

final class RssFeedDatabaseHelper extends SQLiteOpenHelper {
    /**
     * True when assertions are disabled for RSSFeedProvider's class; onUpgrade checks newVersion
     * only when this is false.
     */
    private static final boolean assertionsDisabled = !RSSFeedProvider.class.desiredAssertionStatus();
    
    RssFeedDatabaseHelper(Context context) {
        super(context, "rssfeed.db", null, 2);
        this.trimOldEntries();
    }

    /**
     * For each channel with more than 200 entries, keeps the 100 with the greatest pubdate and
     * deletes the rest, together with the files named in their _data column. A channel with 250
     * entries drops to 100, while one with exactly 200 is left alone. pubdate is TEXT, so rows are
     * ordered by string comparison.
     */
    private void trimOldEntries() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        Cursor channelsCursor = null;
        Cursor entriesCursor = null;
        channelsCursor = writableDatabase.rawQuery("SELECT * FROM rssfeed_channel", null);
        if (channelsCursor != null) {
            if (channelsCursor.moveToFirst()) {
                do {
                    // Column 0 is _id, the first column declared for rssfeed_channel.
                    long id = channelsCursor.getLong(0);
                    SQLiteStatement statement = writableDatabase
                            .compileStatement("SELECT COUNT(*) FROM rssfeed_entry WHERE channel_id=" + id);
                    if (statement.simpleQueryForLong() > AppConstants.MAX_ENTRIES_IN_LIST) {
                        // In SQLite, LIMIT -1 means no limit, so OFFSET 100 selects every entry
                        // after the 100 newest by pubdate.
                        entriesCursor = writableDatabase.rawQuery("SELECT * FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id=" + id
                                + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)", null);
                        if (entriesCursor.moveToFirst()) {
                            do {
                                // Files are deleted first, while the rows that name them still
                                // exist. The DELETE below uses the same subquery.
                                int dataColumnIndex = entriesCursor.getColumnIndex("_data");
                                if (dataColumnIndex != -1) {
                                    String data = entriesCursor.getString(dataColumnIndex);
                                    File cacheFile = new File(data);
                                    if (cacheFile.exists()) {
                                        cacheFile.delete();
                                    }
                                }
                            } while (entriesCursor.moveToNext());
                        }
                        entriesCursor.close();
                        writableDatabase.execSQL("DELETE FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id=" + id
                                + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)");
                    }
                    statement.close();
                } while (channelsCursor.moveToNext());
            }
        }
        if (channelsCursor != null) {
            channelsCursor.close();
        }
        if (entriesCursor != null) {
            entriesCursor.close();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Channel title and link are each UNIQUE, so a second channel with the same title or link
        // is rejected by the constraint.
        db.execSQL("CREATE TABLE rssfeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);");
        // Entries refer to their channel only through channel_id, with no foreign key. _data holds
        // a cached file path, which trimming deletes.
        db.execSQL("CREATE TABLE rssfeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,description TEXT,summary TEXT,content TEXT,link TEXT,pubdate TEXT,updated TEXT,author TEXT,thumb TEXT,has_been_read boolean,media_link TEXT,_data TEXT);");
    }

    /**
     * Deletes each entry listed in the app's cache directory on external storage; nothing happens
     * when that path is not a directory.
     */
    private static void clearCache() {
        File cacheDirectory = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev161394.app211919/cache");
        if (cacheDirectory.isDirectory()) {
            String[] cacheFiles = cacheDirectory.list();
            int filesCount = cacheFiles.length;
            int index = 0;
            while (index < filesCount) {
                new File(cacheDirectory, cacheFiles[index]).delete();
                ++index;
            }
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With assertions enabled, any target version other than 2 raises AssertionError.
        if (!assertionsDisabled && newVersion != 2) {
            throw new AssertionError();
        }
        // From version 1 to 2, only media_link is added. An SQLException, for example when the
        // column already exists, is ignored.
        if (oldVersion == 1 && newVersion == 2) {
            try {
                db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN media_link TEXT");
            } catch (SQLException e) {
            }
        } else {
            // Any other version pair discards all stored channels, entries and cached files, then
            // rebuilds the schema through onCreate.
            db.execSQL("DROP TABLE IF EXISTS rssfeed_channel");
            db.execSQL("DROP TABLE IF EXISTS rssfeed_entry");
            RssFeedDatabaseHelper.clearCache();
            this.onCreate(db);
        }
    }
}
