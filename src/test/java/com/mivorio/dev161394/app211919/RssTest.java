/*
 * Runs RssService against feeds served by TestHost and reads the results back through the content
 * provider. fetch starts the service with the channel id, the URL and the flags, then idles until
 * the fetch has finished. entries() flattens a channel's rows so each test can compare whole rows
 * at once. The other tests drive the feed screens, the provider's trimming and URIs, the error
 * paths and FeedDateParser on their own.
 */
package com.mivorio.dev161394.app211919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RssTest {
	/**
	 * TestHost serves the shared feeds, thumbnails and media under this address.
	 */
	private static final String FEEDS = "http://localhost:18995/feeds/";
	private Application app;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		TestHost.start();
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
	}

	/**
	 * The service reads everything from the intent extras. The last flag is passed as true only
	 * for the RSS feed whose thumbnails are checked.
	 */
	private void fetch(long channelId, String url, boolean flickr) {
		app.startService(new Intent(app, RssService.class).putExtra("CHANNEL_ID", channelId).putExtra("URL", url)
				.putExtra("MEDIA_SUPPORT", true).putExtra("FLICKR_ACTIVITY", flickr));
		TestHost.idle();
	}

	/** Serves the feed on a port of its own and fetches it into the channel. */
	private void fetchFeed(long channelId, String feed) throws Exception {
		// The server answers at its root and is stopped in the finally block, so its port is freed
		// even when the fetch throws.
		HttpServer server = TestHost.serve("/", feed);
		try {
			fetch(channelId, "http://localhost:" + server.getAddress().getPort() + "/feed.xml", false);
		}
		finally {
			server.stop(0);
		}
	}

	/** Each entry of the channel, newest first: title, link, summary, pubdate, media_link, thumb. */
	private List<String> entries(long channelId) {
		List<String> rows = new ArrayList<String>();
		Cursor c = resolver.query(EntriesColumns.ENTRIES_LIST_URI, new String[]{"title", "link", "summary", "pubdate", "media_link", "thumb"},
				"channel_id=?", new String[]{String.valueOf(channelId)}, "pubdate DESC");
		while (c.moveToNext())
			rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5));
		c.close();
		return rows;
	}

	@Test
	public void rssAtomAndRdfFeedsAreParsedIntoTheProvider() throws Exception {
		// In the RSS feed, media_link comes from the enclosure, and the first item's summary is
		// taken from its encoded content. Only the second item has a thumbnail.
		fetch(1, FEEDS + "rss.xml", true);
		assertEquals(Arrays.asList(
				"Second video|http://localhost:18995/videos/2|The second video.|2024-01-02T10:00:00+0000|http://localhost:18995/audio/video2.mp4|" + FEEDS + "thumb.png",
				"First video|http://localhost:18995/videos/1|The first video, from its encoded content.|2024-01-01T08:30:00+0000|http://localhost:18995/audio/video1.mp4|"),
				entries(1));
		List<String> actions = new ArrayList<String>();
		// The service must send exactly two broadcasts, a start and a finish, with the package
		// prefix removed for comparison.
		for (Intent broadcast : shadowOf(app).getBroadcastIntents())
			actions.add(broadcast.getAction().replace("com.mivorio.dev161394.app211919.intent.action.", ""));
		assertEquals(Arrays.asList("FEED_STARTING", "FEED_PROCESSED"), actions);
		// The thumbnail was written through entries/# to its _data file in the cache folder.
		Cursor c = resolver.query(EntriesColumns.ENTRIES_URI, new String[]{"_id", "_data"}, "title=?", new String[]{"Second video"}, null);
		c.moveToFirst();
		File thumb = new File(c.getString(1));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev161394.app211919/cache"), thumb.getParentFile());
		assertTrue(thumb.length() > 0);
		c.close();

		// The Atom and RDF feeds give links and summaries, but no media links and no thumbnails.
		fetch(2, FEEDS + "atom.xml", false);
		assertEquals(Arrays.asList(
				"Episode two|http://localhost:18995/podcasts/episode2.html|The second episode.|2024-02-03T12:00:00+0000||",
				"Episode one|http://localhost:18995/archive/episode1.html|Show notes of episode one.|2024-02-01T07:15:00+0000||"),
				entries(2));

		fetch(3, FEEDS + "rdf.xml", false);
		assertEquals(Arrays.asList(
				"Second story|http://localhost:18995/news/2|The second story.|2024-03-02T07:00:00+0000||",
				"First story|http://localhost:18995/news/1|The first story.|2024-03-01T07:00:00+0000||"),
				entries(3));
	}

	@Test
	public void atomLinksWithoutRelOrTypeAreKept() throws Exception {
		// An href with no rel is the entry's link. In C, the enclosure link is skipped in favour
		// of the plain link.
		fetchFeed(4, "<feed xmlns='http://www.w3.org/2005/Atom'>"
				+ "<entry><title>A</title><link href='http://h/a'/><updated>2024-01-03T00:00:00Z</updated></entry>"
				+ "<entry><title>B</title><link rel='alternate' href='http://h/b'/><updated>2024-01-02T00:00:00Z</updated></entry>"
				+ "<entry><title>C</title><link rel='enclosure' type='audio/mpeg' href='http://h/c.mp3'/><link href='http://h/c'/>"
				+ "<updated>2024-01-01T00:00:00Z</updated></entry></feed>");
		List<String> links = new ArrayList<String>();
		for (String row : entries(4))
			links.add(row.split("\\|")[1]);
		assertEquals(Arrays.asList("http://h/a", "http://h/b", "http://h/c"), links);
	}

	@Test
	public void entriesWithoutALinkEachGetTheirRow() throws Exception {
		// Rows with the same link in a channel are merged, as providerUrisAndTheThumbnailFile
		// shows. Entries without any link must still each get their own row, so three stay three.
		fetchFeed(5, "<rss version='2.0'><channel><title>T</title><item><title>X</title></item>"
				+ "<item><title>Y</title></item><item><title>Z</title></item></channel></rss>");
		assertEquals(3, entries(5).size());
	}

	@Test
	public void aChannelPast200EntriesIsTrimmedToTheNewest100WhenTheProviderStarts() {
		ContentValues channel = new ContentValues();
		channel.put("title", "Many");
		long channelId = ContentUris.parseId(resolver.insert(ChannelsColumns.CONTENT_URI, channel));
		// Entry i gets the pubdate minute i, so entry 110 is at 01:50. The provider is created
		// again afterwards, and at that start it keeps the newest 100, entries 110 to 209. The
		// last row in DESC order is therefore entry 110.
		for (int i = 0; i < 210; i++) {
			ContentValues entry = new ContentValues();
			entry.put("channel_id", channelId);
			entry.put("title", "Entry " + i);
			entry.put("link", "http://localhost/" + i);
			entry.put("pubdate", String.format("2024-01-01T%02d:%02d:00+0000", i / 60, i % 60));
			resolver.insert(EntriesColumns.ENTRIES_URI, entry);
		}
		Robolectric.buildContentProvider(RSSFeedProvider.class).create();
		List<String> rows = entries(channelId);
		assertEquals(100, rows.size());
		assertTrue(rows.get(99).startsWith("Entry 110|"));
	}

	@Test
	public void refreshFetchesTheScreensFeedAndTheListShowsItNewestFirst() {
		Rss26365 screen = Robolectric.buildActivity(Rss26365.class).setup().visible().get();
		TestHost.idle();
		ListView list = screen.getListView();
		assertEquals(2, list.getCount());
		// Row 0 is the newest entry. The second idle lets the thumbnail load after the row is
		// built, and the row must then show an image other than the default.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Second video", ((TextView) row.findViewById(R.id.entry_title)).getText().toString());
		assertEquals("The second video.", ((TextView) row.findViewById(R.id.entry_description)).getText().toString());
		TestHost.idle();
		ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
		assertNotEquals(R.drawable.rss_feed_default, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());

		// The refresh action fetches the feed again; the entries are updated, not doubled.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
		// Refresh starts RssService again for the screen's own feed URL, with media support on.
		// Because rows merge by link, the list stays at two.
		Intent fetch = shadowOf(app).peekNextStartedService();
		assertEquals(RssService.class.getName(), fetch.getComponent().getClassName());
		assertEquals(FEEDS + "rss.xml", fetch.getStringExtra("URL"));
		assertTrue(fetch.getBooleanExtra("MEDIA_SUPPORT", false));
		TestHost.idle();
		assertEquals(2, list.getCount());
	}

	@Test
	public void aTapActsByTheScreensActionAndALongPressOffersAllThree() {
		Rss26363 news = Robolectric.buildActivity(Rss26363.class).setup().visible().get();
		TestHost.idle();
		ListView list = news.getListView();
		// On the news screen, a tap opens a dialog with the entry's title and summary. On the
		// podcast screen, a tap loads the link in a WebView dialog. On the video screen, a tap
		// opens the link in a VIEW activity.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Second story", shadowOf(dialog).getTitle().toString());
		assertEquals("The second story.", shadowOf(dialog).getMessage().toString());

		Rss26364 podcasts = Robolectric.buildActivity(Rss26364.class).setup().visible().get();
		TestHost.idle();
		podcasts.getListView().performItemClick(null, 1, 0);
		WebView web = (WebView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("http://localhost:18995/archive/episode1.html", shadowOf(web).getLastLoadedUrl());

		Rss26365 videos = Robolectric.buildActivity(Rss26365.class).setup().visible().get();
		TestHost.idle();
		videos.getListView().performItemClick(null, 0, 0);
		Intent view = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:18995/videos/2", view.getDataString());

		// A long press offers all three actions. Choice 2 opens the older story's link in a VIEW
		// activity.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getItemIdAtPosition(1));
		ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("Show content", "Open in app", "Open in browser"), Arrays.asList(menu.getItems()));
		menu.clickOnItem(2);
		assertEquals("http://localhost:18995/news/1", shadowOf(news).getNextStartedActivity().getDataString());
	}

	@Test
	public void aBadUrlOrAnUnreachableHostShowsTheErrorAndTheListKeepsItsEntries() throws Exception {
		Rss26363 news = Robolectric.buildActivity(Rss26363.class).setup().visible().get();
		TestHost.idle();
		// The first channel row is the one the news screen shows, so the failed fetches go to its
		// channel.
		Cursor c = resolver.query(ChannelsColumns.CONTENT_URI, new String[]{"_id"}, null, null, null);
		c.moveToFirst();
		long channelId = c.getLong(0);
		c.close();
		// The error handler outlives a garbage collection, and the worker ends with the service.
		Looper worker = TestHost.workerLooper(TestHost.service(RssService.class));
		// The loop runs until a weak reference is cleared, which proves at least one collection
		// ran before the fetch. The error toast must still appear after that.
		for (WeakReference<Object> probe = new WeakReference<>(new Object()); probe.get() != null;)
			System.gc();
		// The refused connection must end the worker thread within five seconds. The bad URL and
		// the non-XML body each show their own toast, and none of the three failures removes the
		// two stored entries.
		fetch(channelId, "http://localhost:1/feeds/rdf.xml", false);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
		worker.getThread().join(5000);
		assertFalse(worker.getThread().isAlive());
		fetch(channelId, "no url", false);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Illegal character"));
		fetch(channelId, FEEDS + "thumb.png", false);
		assertEquals("Error parsing XML", ShadowToast.getTextOfLatestToast());
		assertEquals(2, news.getListView().getCount());
	}

	@Test
	public void feedDatesParseInRfc822AndRfc3339() {
		// All seven strings name the same instant. 11:00 at +0100 and 05:00 EST both equal 10:00
		// GMT. The cases also cover a one-digit day, no seconds, fractional seconds and padding
		// spaces.
		String[][] dates = {
				{"Tue, 02 Jan 2024 10:00:00 GMT", "1704189600000"},
				{"Tue, 2 Jan 2024 11:00:00 +0100", "1704189600000"},
				{"02 Jan 2024 05:00:00 EST", "1704189600000"},
				{"Tue, 02 Jan 2024 10:00 GMT", "1704189600000"},
				{"2024-01-02T10:00:00Z", "1704189600000"},
				{"2024-01-02T11:00:00.123456+01:00", "1704189600000"},
				{" 2024-01-02T10:00Z ", "1704189600000"}};
		for (String[] d : dates)
			assertEquals(d[0], Long.parseLong(d[1]), FeedDateParser.parse(d[0]).getTime());
		assertNull(FeedDateParser.parse("yesterday"));
		assertNull(FeedDateParser.parse(""));
	}

	@Test
	public void providerUrisAndTheThumbnailFile() throws Exception {
		ContentValues channel = new ContentValues();
		channel.put("title", "Feed");
		channel.put("link", "http://localhost/feed");
		long channelId = ContentUris.parseId(resolver.insert(ChannelsColumns.CONTENT_URI, channel));
		ContentValues entry = new ContentValues();
		entry.put("channel_id", channelId);
		entry.put("title", "One");
		entry.put("link", "http://localhost/1");
		// A second insert with the same channel and link returns the same URI and replaces the
		// title. A new link makes a new row.
		Uri uri = resolver.insert(EntriesColumns.ENTRIES_URI, entry);
		entry.put("title", "One again");
		assertEquals(uri, resolver.insert(EntriesColumns.ENTRIES_URI, entry));
		entry.put("link", "http://localhost/2");
		Uri other = resolver.insert(EntriesColumns.ENTRIES_URI, entry);

		Cursor c = resolver.query(uri, new String[]{"title", "_data"}, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("One again", c.getString(0));
		// The _data path is the external cache folder plus the row id and .jpg.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev161394.app211919/cache/"
				+ ContentUris.parseId(uri) + ".jpg").getPath(), c.getString(1));
		c.close();
		c = resolver.query(EntriesColumns.ENTRIES_LIST_URI, null, "channel_id=?", new String[]{String.valueOf(channelId)}, null);
		assertEquals(2, c.getCount());
		c.close();

		// The entry's URI opens its _data file, so the three bytes written come back through
		// openInputStream.
		OutputStream out = resolver.openOutputStream(uri, "w");
		out.write(new byte[]{1, 2, 3});
		out.close();
		InputStream in = resolver.openInputStream(uri);
		assertEquals(3, in.available());
		in.close();
		c = resolver.query(uri, new String[]{"_data"}, null, null, null);
		c.moveToFirst();
		assertTrue(new File(c.getString(0)).getPath().startsWith(Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev161394.app211919/cache/"));
		c.close();
		assertEquals(1, resolver.delete(other, null, null));
	}
}
