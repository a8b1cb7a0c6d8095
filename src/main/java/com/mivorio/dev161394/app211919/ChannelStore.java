package com.mivorio.dev161394.app211919;

import android.content.ContentResolver;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The parse state of one channel: the fields of the item being read, filled by the mappings
 * through put and inserted by EntryInsertHandler. Dates are kept as UTC RFC 3339 text, so the
 * pubdate column sorts newest first.
 */
final class ChannelStore {
	final ContentResolver contentResolver;
	final long channelId;
	boolean isEntry = false;
	String title, link, description, content, fallbackContent, pubDate, defaultPubDate, updated, thumbUrl, mediaLink;
	private String xmlBase, feedXmlBase;
	private final SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

	ChannelStore(ContentResolver contentResolver, long channelId) {
		this.contentResolver = contentResolver;
		this.channelId = channelId;
		stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
		defaultPubDate = stamp.format(new Date());
		pubDate = defaultPubDate;
	}

	/** Start of an item: clears the item fields. */
	void reset() {
		isEntry = true;
		title = link = description = content = fallbackContent = updated = thumbUrl = mediaLink = AppConstants.STRING_EMPTY;
		xmlBase = null;
		pubDate = defaultPubDate;
	}

	void put(String name, String value) {
		if (name.equals("title")) {
			title = value;
		} else if (name.equals("link")) {
			// A relative link resolves against the item's xml:base, else the feed's.
			String base = xmlBase != null ? xmlBase : feedXmlBase;
			link = value;
			try {
				link = base == null ? value : new URL(new URL(base), value).toString();
			} catch (MalformedURLException e) {
			}
		} else if (name.equals("description")) {
			description = value;
		} else if (name.equals("content")) {
			content = value;
		} else if (name.equals("pubdate")) {
			pubDate = toStamp(value);
		} else if (name.equals("updated")) {
			updated = toStamp(value);
		} else if (name.equals("encoded")) {
			fallbackContent = value;
		} else if (name.equals("thumb")) {
			thumbUrl = value;
		} else if (name.equals("media_link")) {
			mediaLink = value;
		} else if (name.equals("xmlbase")) {
			xmlBase = value;
		} else if (name.equals("feed_xmlbase")) {
			feedXmlBase = value;
		}
	}

	private String toStamp(String value) {
		Date date = FeedDateParser.parse(value);
		return date == null ? value : stamp.format(date);
	}
}
