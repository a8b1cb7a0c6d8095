/*
 * Turns the fields gathered for one feed item into a stored entry row. On the call that ends an
 * item, it fills a blank description, content or date from fallback fields and uses Jsoup to
 * derive a plain-text summary of at most 300 characters. If a thumbnail URL is set, it downloads
 * the image, downsamples it and decodes it. It inserts the row through the store's ContentResolver
 * at the entries URI, then writes any decoded bitmap as JPEG to the new row's stream. Per-item
 * state lives in the ChannelStore passed as userdata, which is reset when an item starts.
 */
package com.mivorio.dev161394.app211919;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.a.a.a.a;
import com.a.a.a.c;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

final class EntryInsertHandler extends a {
    final FeedEntryMapper mapper;

    EntryInsertHandler(FeedEntryMapper mapper, c type, String path, String... name) {
        super(type, path, name);
        this.mapper = mapper;
    }

    /**
     * When isStart is false, a row is built and inserted only if channelStore.isEntry is set;
     * otherwise the call does nothing.
     */
    @Override
    public final void a(boolean isStart, Object userdata) {
        Bitmap bitmap = null;
        ChannelStore channelStore = (ChannelStore)userdata;
        // At the item's start the store is reset and nothing is inserted.
        if (isStart) {
            channelStore.reset();
        } else if (channelStore.isEntry) {
            ContentValues cv = new ContentValues();

            // A blank description or content (null or empty) takes fallbackContent, but only when
            // fallbackContent is itself non-blank; a field that already has text is never
            // overwritten.
            if ((channelStore.description == null || channelStore.description.equals(AppConstants.STRING_EMPTY)) && channelStore.fallbackContent != null && !channelStore.fallbackContent.equals(AppConstants.STRING_EMPTY)) {
                channelStore.description = channelStore.fallbackContent;
            }
            if ((channelStore.content == null || channelStore.content.equals(AppConstants.STRING_EMPTY)) && channelStore.fallbackContent != null && !channelStore.fallbackContent.equals(AppConstants.STRING_EMPTY)) {
                channelStore.content = channelStore.fallbackContent;
            }

            // If pubDate still equals its default, a non-blank updated value replaces it. pubDate
            // must be non-null here, because equals is called on it.
            if (channelStore.pubDate.equals(channelStore.defaultPubDate) && channelStore.updated != null && !channelStore.updated.equals(AppConstants.STRING_EMPTY)) {
                channelStore.pubDate = channelStore.updated;
            }

            cv.put("title", channelStore.title);
            cv.put("link", channelStore.link);
            cv.put("media_link", channelStore.mediaLink);
            cv.put("description", channelStore.description);
            cv.put("content", channelStore.content);
            cv.put("channel_id", channelStore.channelId);
            cv.put("pubdate", channelStore.pubDate);
            cv.put("updated", channelStore.updated);
            // thumb first holds the source URL. Below, it is set to an empty string if the image
            // cannot be fetched or decoded.
            cv.put("thumb", channelStore.thumbUrl);

            String summary;
            String entryDescription = channelStore.description;
            String entryContent = channelStore.content;
            // The summary comes from the description, or from the content when the description is
            // blank. For example, an item with only content uses the content's HTML.
            if (entryDescription == null || entryDescription.equals(AppConstants.STRING_EMPTY)) {
                summary = entryContent;
            } else {
                summary = entryDescription;
            }

            // Parsing as HTML and taking the body text strips markup, so "<p>Hi <b>there</b></p>"
            // becomes "Hi there".
            Document entryDocument = Jsoup.parse(summary);
            if (entryDocument == null) {
                entryDocument = Jsoup.parseBodyFragment(summary);
            }
            if (entryDocument != null) {
                Element entryBody = entryDocument.body();
                summary = entryBody.text();
            }

            // Cut to the first 300 characters: a 450-character text keeps indices 0 to 299.
            if (summary.length() > 300) {
                summary = summary.substring(0, 300);
            }
            cv.put("summary", summary);

            try {
                if (channelStore.thumbUrl != null && !channelStore.thumbUrl.equals(AppConstants.STRING_EMPTY)) {
                    InputStream inputStream = (InputStream) new URL(channelStore.thumbUrl).getContent();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, AppConstants.STREAM_BUFFER_SIZE);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // First pass only reads the image bounds to pick a sample size
                    BitmapFactory.decodeStream(new BitmapInputStream(bufferedInputStream), null, options);
                    // Bounds of -1 mean the first pass could not read the image size. options then
                    // becomes null, so the second decode uses default settings and no sampling.
                    if (options.outWidth != -1 && options.outHeight != -1) {
                        // widthIsBiggestDim is true when the height is at least as far from 100 as
                        // the width is; in that case the height picks the sample size.
                        boolean widthIsBiggestDim =
                                Math.abs(options.outHeight - AppConstants.THUMBNAIL_SIZE) >= Math.abs(options.outWidth - AppConstants.THUMBNAIL_SIZE);

                        // Images under 40000 pixels, such as 200x180, keep the default sample
                        // size. For 250x180, the height is 80 from 100 and the width is 150, so
                        // the width is used: 250/100 is 2 in integer division, log2 of 2 is 1, and
                        // inSampleSize becomes 2.
                        if (options.outHeight * options.outWidth >= 40000) {
                            options.inSampleSize = (int) Math.pow(2.0D,
                                    (Math.floor(Math.log(widthIsBiggestDim ? options.outHeight / AppConstants.THUMBNAIL_SIZE
                                            : options.outWidth / AppConstants.THUMBNAIL_SIZE)
                                            / Math.log(2.0D))));
                        }
                        // Clearing the bounds-only flag makes the same options return pixels in
                        // the second decode.
                        options.inJustDecodeBounds = false;
                    } else {
                        options = null;
                    }
                    bufferedInputStream.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // The bounds pass has consumed the stream, so the URL is opened again for the
                    // real decode.
                    inputStream = (InputStream) new URL(channelStore.thumbUrl).getContent();
                    bufferedInputStream = new BufferedInputStream(inputStream, AppConstants.STREAM_BUFFER_SIZE);
                    bitmap = BitmapFactory.decodeStream(new BitmapInputStream(bufferedInputStream), null, options);
                    // A failed decode clears thumb, so RssEntryAdapter shows its default icon
                    // instead of starting a thumbnail load.
                    if (bitmap == null) {
                        cv.put("thumb", AppConstants.STRING_EMPTY);
                    }
                    bufferedInputStream.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch (Exception exception) {
                // Any download or decode failure also blanks thumb; the row is still inserted
                // below.
                cv.put("thumb", AppConstants.STRING_EMPTY);
            }
            // The row is inserted whether or not a bitmap exists; the returned URI addresses the
            // new row.
            Uri entryUri = channelStore.contentResolver.insert(EntriesColumns.ENTRIES_URI, cv);
            if (bitmap != null) {
                try {
                    // The bitmap is written as JPEG at quality 50 to the row's output stream.
                    // ThumbnailLoader later opens an input stream on ENTRIES_URI with the row id
                    // appended. Errors while writing are ignored.
                    OutputStream outputStream = channelStore.contentResolver.openOutputStream(entryUri, "w");
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception exception) {
                }
            }
        }
    }
}
