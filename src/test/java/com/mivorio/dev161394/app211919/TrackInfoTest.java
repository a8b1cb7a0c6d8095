/*
 * Drives the radio screen's track info dialog under Robolectric: each test picks the context menu
 * item for a playlist position, lets TestHost.idle() run the lookup, then reads the newest
 * dialog's fields. Stations stream from the stub host on port 18995 unless a test swaps the
 * playlist for one pointing at its own server or at a closed port. TestHost.start makes AsyncTasks
 * run inline, so the dialog is final once trackInfo returns. The cancelling test installs a paused
 * executor so it can see the progress dialog first.
 */
package com.mivorio.dev161394.app211919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Track info from the radio screen's context menu. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private Radio8995 radio;

	@Before
	public void setUp() {
		// TestHost.start clears the service registry and sets the AsyncTask executor, so it runs
		// before the activity is built and each test starts fresh.
		TestHost.start();
		radio = Robolectric.buildActivity(Radio8995.class).setup().get();
		TestHost.idle();
	}

	/** Picks "Track info" from a station's context menu and gives the dialog that shows. */
	private Dialog trackInfo(int position) {
		// The item id is the playlist position, so trackInfo(2) picks the third track.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(6);
		assertTrue(radio.onContextItemSelected(item));
		TestHost.idle();
		return ShadowDialog.getLatestDialog();
	}

	/** The text of a field of the dialog, or null when the field is hidden. */
	private static String field(Dialog dialog, int id) {
		TextView view = dialog.findViewById(id);
		// A hidden field gives null, so assertEquals(null, ...) checks that the dialog left the
		// field out.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** Puts one live station on the list, streaming from the given port. */
	private void station(int port) {
		// Replaces the playlist from setup with one track at position 0; its /stream/ path makes
		// TestHost.lengths treat it as a live stream.
		radio.playlist = new PlaylistBuilder("test", "Test").addTracks(
				new String[] { "http://localhost:" + port + "/stream/test" }, new String[] { "Test FM" },
				new String[] { "A test station." }, new String[] { "stream" }).build();
	}

	@Test
	public void showsTheStatsOfAStreamFromItsHost() {
		Dialog dialog = trackInfo(0);
		assertTrue(dialog.isShowing());
		assertTrue(field(dialog, R.id.title_text).matches("Jazz Radio\n\n[\\w ]+"));
		assertTrue(field(dialog, R.id.shoutcast_text), field(dialog, R.id.shoutcast_text).matches(
				"Status: online\nCurrent Listeners: \\d+ \\(\\d+ unique\\)\nPeak Listeners: \\d+\nMax Listeners: 32\nBitrate: \\d+"));
		assertEquals("Jazz around the clock, live.", field(dialog, R.id.description_text));
		assertEquals(null, field(dialog, R.id.artist_text));
	}

	@Test
	public void readsEachFieldOfTheStatsLineAndCommasInTheSong() throws Exception {
		// The stats line reads as 5 current, 1 status (shown as online), 9 peak, 32 max, 3 unique
		// and 128 bitrate. Everything after the sixth comma is the song, commas included.
		HttpServer server = TestHost.serve("/7.html",
				"<html><head><title>7</title></head><body>5,1,9,32,3,128,Tom, Dick and Harry - Live</body></html>");
		station(server.getAddress().getPort());
		Dialog dialog = trackInfo(0);
		// Stopping the server only after trackInfo works because the inline executor has already
		// finished the request.
		server.stop(0);
		assertEquals("Test FM\n\nTom, Dick and Harry - Live", field(dialog, R.id.title_text));
		assertEquals("Status: online\nCurrent Listeners: 5 (3 unique)\nPeak Listeners: 9\nMax Listeners: 32\nBitrate: 128",
				field(dialog, R.id.shoutcast_text));
	}

	@Test
	public void anUnreachableHostShowsTitleAndDescription() throws Exception {
		int closed;
		// Binding port 0 takes a free port, and closing it at once leaves a port that nothing
		// listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		station(closed);
		Dialog dialog = trackInfo(0);
		assertTrue(dialog.isShowing());
		assertEquals("Test FM", field(dialog, R.id.title_text));
		assertEquals(null, field(dialog, R.id.shoutcast_text));
		assertEquals("A test station.", field(dialog, R.id.description_text));
	}

	@Test
	public void showsTheMetadataOfAFileTrack() {
		String uri = "http://localhost:18995/audio/chime.wav";
		// The shadow keys metadata by the exact data source string, so uri must match the URL of
		// the track at position 2.
		ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Bells");
		ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Rung");
		ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		Dialog dialog = trackInfo(2);
		assertEquals("Chime", field(dialog, R.id.title_text));
		assertEquals("The Bells", field(dialog, R.id.artist_text));
		assertEquals("Rung", field(dialog, R.id.album_text));
		assertEquals("1999", field(dialog, R.id.year_text));
		assertEquals("A short chime.", field(dialog, R.id.description_text));
		assertEquals(null, field(dialog, R.id.shoutcast_text));
	}

	@Test
	public void cancellingTheProgressCancelsTheTask() {
		// The paused executor holds the task's background work, so the progress dialog is still
		// showing when trackInfo returns.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		Dialog progress = trackInfo(0);
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		TrackInfoTask task = radio.trackInfoTask;
		progress.cancel();
		TestHost.idle();
		assertTrue(task.isCancelled());
		assertFalse(progress.isShowing());
		// Running the held work after the cancel must show no new dialog, so the latest dialog is
		// still the progress one.
		executor.runAll();
		TestHost.idle();
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}
}
