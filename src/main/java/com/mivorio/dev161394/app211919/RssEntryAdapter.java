/*
 * Binds entry rows from a cursor to list rows, using either a plain layout or a media layout that
 * also shows thumbnails. newView inflates a row and caches its child views in a ViewHolder tag.
 * bindView fills in the title as HTML, a trimmed summary, a relative or absolute date, and a
 * thumbnail taken from a shared soft-reference cache or loaded by a ThumbnailLoader task. The
 * ImageView tag holds the task in flight, so a late result is applied only to the view that asked
 * for it. onContentChanged keeps the top visible entry in place when the cursor refreshes.
 */
package com.mivorio.dev161394.app211919;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public final class RssEntryAdapter extends CursorAdapter {
    /**
     * Column indices are resolved once in each constructor. The cursor must contain _id, title,
     * summary, link, content, pubdate and thumb, or construction throws.
     */
    private int idColumn;
    private int titleColumn;
    private int summaryColumn;
    private int linkColumn;
    private int contentColumn;
    private int pubdateColumn;
    private int thumbColumn;
    private int titleViewId;
    private int descriptionViewId;
    private int dateViewId;
    private int thumbnailViewId;

    private int rowLayout;
    /**
     * Both constructors set this to false. When it is true, onContentChanged subtracts one
     * position to skip a list header.
     */
    private boolean hasHeader;
    /**
     * Only the media constructor sets this. Without it, thumbnailViewId stays 0 and no thumbnail
     * is bound.
     */
    private boolean hasThumbnail = false;
    private final LayoutInflater inflater;
    private ListView listView;
    Context context;

    /**
     * A shared transparent drawable that EmptyImageGetter returns for every inline image.
     */
    static ColorDrawable placeholder = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Decoded thumbnails keyed by entry URI string, shared by all adapters and by ThumbnailLoader
     * results. Soft references let memory pressure clear a bitmap, and bindView then removes the
     * empty entry.
     */
    static final ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(15);

    static Html.ImageGetter imageGetter = new EmptyImageGetter();

    /**
     * Uses the plain row layout; no thumbnail view is looked up.
     */
    public RssEntryAdapter(Context context, Cursor cursor, ListView listView) {
        super(context, cursor, true);
        this.context = context;
        inflater = LayoutInflater.from(context);
        rowLayout = R.layout.rss_entry_row;
        idColumn = cursor.getColumnIndexOrThrow(EntriesColumns._ID);
        titleColumn = cursor.getColumnIndexOrThrow("title");
        summaryColumn = cursor.getColumnIndexOrThrow("summary");
        linkColumn = cursor.getColumnIndexOrThrow("link");
        contentColumn = cursor.getColumnIndexOrThrow("content");
        pubdateColumn = cursor.getColumnIndexOrThrow("pubdate");
        thumbColumn = cursor.getColumnIndexOrThrow("thumb");
        titleViewId = R.id.entry_title;
        descriptionViewId = R.id.entry_description;
        dateViewId = R.id.entry_date;
        this.listView = listView;
        this.hasHeader = false;
    }

    /**
     * The byte parameter only selects this overload, which uses the media row layout with a
     * thumbnail view.
     */
    public RssEntryAdapter(Context context, Cursor cursor, ListView listView, byte mediaRss) {
        super(context, cursor, true);
        this.context = context;
        inflater = LayoutInflater.from(context);
        rowLayout = R.layout.rss_media_entry_row;
        idColumn = cursor.getColumnIndexOrThrow(EntriesColumns._ID);
        titleColumn = cursor.getColumnIndexOrThrow("title");
        summaryColumn = cursor.getColumnIndexOrThrow("summary");
        linkColumn = cursor.getColumnIndexOrThrow("link");
        contentColumn = cursor.getColumnIndexOrThrow("content");
        pubdateColumn = cursor.getColumnIndexOrThrow("pubdate");
        thumbColumn = cursor.getColumnIndexOrThrow("thumb");
        titleViewId = R.id.entry_title;
        descriptionViewId = R.id.entry_description;
        dateViewId = R.id.entry_date;
        thumbnailViewId = R.id.thumbnail;
        hasThumbnail = true;
        this.listView = listView;
        this.hasHeader = false;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // A null view or cursor, or a view without a ViewHolder tag, leaves the row unchanged.
        if (view == null || cursor == null) {
            return;
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            return;
        }
        // Records which entry this recycled view now shows; onContentChanged reads it back to
        // restore the scroll position.
        holder.entryId = cursor.getInt(idColumn);
        if (hasThumbnail && holder.thumbnailView != null) {
            // Clearing the tag first detaches any earlier ThumbnailLoader, so that task's result
            // no longer matches and will not be applied to this view.
            holder.thumbnailView.setTag(null);
            try {
                // The key is ENTRIES_URI with the row id appended, for example entries/42. The
                // same URI is passed to ThumbnailLoader, which caches its result under it.
                Uri uri = ContentUris.withAppendedId(EntriesColumns.ENTRIES_URI, cursor.getInt(idColumn));
                if (uri != null) {
                    String key = uri.toString();
                    SoftReference<Bitmap> bitmapRef = bitmapCache.get(key);
                    Bitmap bitmap = null;
                    if (bitmapRef != null) {
                        bitmap = bitmapRef.get();
                        // A cleared soft reference is removed so the map holds no dead keys, and
                        // the load path below runs.
                        if (bitmap == null) {
                            bitmapCache.remove(key);
                        }
                    }
                    if (bitmap != null) {
                        holder.thumbnailView.setImageBitmap(bitmap);
                        holder.thumbnailView.setTag(null);
                    } else {
                        // A blank thumb means no image was stored, so the default icon is shown.
                        // Otherwise the view is emptied and a loader is started; the loader is
                        // tagged on the view so only its own result is applied.
                        if (cursor.getString(thumbColumn) != null && !(cursor.getString(thumbColumn)).equals(AppConstants.STRING_EMPTY)) {
                            holder.thumbnailView.setImageBitmap(null);
                            ThumbnailLoader thumbnailLoader = new ThumbnailLoader(this, holder.thumbnailView);
                            holder.thumbnailView.setTag(thumbnailLoader);
                            thumbnailLoader.execute(new Uri[]{uri});
                        } else {
                            holder.thumbnailView.setImageResource(R.drawable.rss_feed_default);
                        }
                    }
                }
            } catch (Exception exception) {
            }
        }
        if (holder.titleView != null) {
            String title = cursor.getString(titleColumn);
            if (title != null) {
                // Titles may contain HTML. Inline images resolve to the transparent placeholder,
                // and no tag handler is given.
                Spanned titleHtml = Html.fromHtml(title, imageGetter, null);
                holder.titleView.setText(titleHtml);
            } else {
                holder.titleView.setText(AppConstants.STRING_EMPTY);
            }
        }
        if (holder.descriptionView != null) {
            String summary = cursor.getString(summaryColumn);
            if (summary != null) {
                // The summary is hidden when it is null, empty or identical to the title, so the
                // same text does not appear twice. Otherwise leading whitespace is stripped, so a
                // summary that starts with a newline and spaces begins at its first word.
                if (summary.equals(cursor.getString(titleColumn)) || summary.equals(AppConstants.STRING_EMPTY)) {
                    holder.descriptionView.setVisibility(View.GONE);
                } else {
                    summary = summary.replaceAll("^\\s+", "");
                    holder.descriptionView.setText(summary);
                    // Views are recycled, so a row hidden for an earlier entry must be made
                    // visible again.
                    if (holder.descriptionView.getVisibility() != View.VISIBLE) {
                        holder.descriptionView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }
        }

        if (holder.dateView != null) {
            String pubDate = cursor.getString(pubdateColumn);
            if (pubDate != null && !pubDate.equals(AppConstants.STRING_EMPTY)) {
                // When FeedDateParser.parse returns null, the date text is cleared.
                Date date = FeedDateParser.parse(pubDate);
                Date currentdate = new Date();
                String entryDate;
                if (date != null) {
                    if (this.context != null) {
                        // Age chooses the format: under a minute shows seconds, under an hour
                        // minutes, under a day hours, and under three days days plus the time of
                        // day. For example, 90 minutes is 5,400,000 ms, which divided by 3,600,000
                        // gives 1, so the hours_ago text is used with 1.
                        long freshnessMillis = currentdate.getTime() - date.getTime();
                        if (freshnessMillis >= 0) {
                            if (freshnessMillis < DateUtils.MINUTE_IN_MILLIS) { // freshness < 1 minute
                                long freshness = freshnessMillis / DateUtils.SECOND_IN_MILLIS;
                                entryDate = this.context.getResources().getQuantityString(R.plurals.seconds_ago, (int) freshness, freshness);
                            } else if (freshnessMillis < DateUtils.HOUR_IN_MILLIS) { // 1 hour
                                long freshness = freshnessMillis / DateUtils.MINUTE_IN_MILLIS;
                                if (freshness >= 0) {
                                    entryDate = this.context.getResources().getQuantityString(R.plurals.minutes_ago, (int) freshness, freshness);
                                } else {
                                    entryDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
                                }
                            } else if (freshnessMillis < DateUtils.DAY_IN_MILLIS) { // 1 day
                                long freshness = freshnessMillis / DateUtils.HOUR_IN_MILLIS;
                                if (freshness >= 0) {
                                    entryDate = this.context.getResources().getQuantityString(R.plurals.hours_ago, (int) freshness, freshness);
                                } else {
                                    entryDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
                                }
                            } else if (freshnessMillis < 259200000) {  // 3 days
                                long freshness = freshnessMillis / DateUtils.DAY_IN_MILLIS;
                                if (freshness >= 0) {
                                    entryDate = this.context.getResources().getQuantityString(R.plurals.days_ago, (int) freshness, freshness)
                                            + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
                                } else {
                                    entryDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
                                }
                            } else {
                                entryDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
                            }
                        } else {
                            // A negative age means a pubdate in the future, which is shown as a
                            // medium date and a short time.
                            entryDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
                        }
                    } else {
                        entryDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
                    }
                    holder.dateView.setText(entryDate);
                } else {
                    holder.dateView.setText(AppConstants.STRING_EMPTY);
                }
            } else {
                holder.dateView.setText(AppConstants.STRING_EMPTY);
            }
        }
    }
    /**
     * Looks up the child views once for each inflated row and stores them in the ViewHolder tag
     * that bindView requires. Views missing from the layout stay null and are skipped when
     * binding.
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(rowLayout, parent, false);
        if (view != null) {
            ViewHolder holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(titleViewId);
            holder.descriptionView = (TextView) view.findViewById(descriptionViewId);
            holder.dateView = (TextView) view.findViewById(dateViewId);
            if (hasThumbnail) {
                holder.thumbnailView = (ImageView) view.findViewById(thumbnailViewId);
            } else {
                holder.thumbnailView = null;
            }
            view.setTag(holder);
        }
        return view;
    }

    /**
     * Before the cursor refreshes, this records the entry id of the top visible row. Afterwards it
     * scans the new cursor for that id and, if the row's position changed, selects it again at the
     * same pixel offset, so newly inserted entries do not shift what the user sees.
     */
    @Override
    protected final void onContentChanged() {
        // -1 means no anchor was found, and the restore step is then skipped.
        int topVisibleEntry = -1;
        int currentPosition = 0;

        if (this.listView != null) {
            currentPosition = this.listView.getFirstVisiblePosition();
            if (this.hasHeader) {
                currentPosition--; // Remove header position
            }
            // A negative position means the header is the top child, so no entry is taken as the
            // anchor.
            if (currentPosition >= 0) {
                View wantedView = this.listView.getChildAt(0);
                if (wantedView != null) {
                    ViewHolder holder = (ViewHolder) wantedView.getTag();
                    if (holder != null) {
                        topVisibleEntry = holder.entryId;
                    }
                }
            }
        }

        // Because the constructors pass autoRequery true, super refreshes the cursor here.
        super.onContentChanged();

        if (topVisibleEntry != -1) {
            if (this.listView != null) {
                Cursor cursor = getCursor();
                if (cursor != null) {
                    if (!cursor.isClosed() && cursor.moveToFirst()) {
                        int newPos = 0;
                        do {
                            // A linear scan in which newPos counts cursor rows until the anchor id
                            // matches.
                            if (cursor.getInt(idColumn) == topVisibleEntry) {
                                if (newPos != currentPosition) {
                                    // Shifts the list by the anchor's move. With a header, first
                                    // visible position 4 gives currentPosition 3; if the anchor is
                                    // now row 8, the selection becomes 8 - 3 + 4 = 9.
                                    newPos = newPos - currentPosition + listView.getFirstVisiblePosition();
                                    View wantedView = listView.getChildAt(0);
                                    int yOffset = 0;
                                    if (wantedView != null) {
                                        // The top of the current first child keeps the partial
                                        // scroll offset.
                                        yOffset = wantedView.getTop();
                                    }
                                    this.listView.setSelectionFromTop(newPos, yOffset);
                                }
                                // Stops at the first match; when the position is unchanged, the
                                // list is left where it is.
                                return;
                            }
                            newPos++;
                        } while (cursor.moveToNext());
                    }
                }
            }
        }
    }
}
