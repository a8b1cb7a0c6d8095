/*
 * Robolectric tests for Radio8995_PlaylistManager, driven both by the radio screen's own start and
 * stop and by action intents sent straight to the service. setUp registers a receiver for the
 * manager's result actions and records each one as ACTION or ACTION:status in heard, so the tests
 * can assert the exact sequence. Cases cover a first open that expands and saves the playlist, a
 * reopen that loads it with the saved current item, stale and malformed files, cancelling a
 * pending load or expand, and a save without a file name.
 */
package com.mivorio.dev161394.app211919;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Radio8995_PlaylistManager as the radio screen drives it: load, expand, save, cancel, errors. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * The file the radio screen keeps its playlist in; the tests also write and read it directly.
	 */
	private static final String FILE = "Radio8995_playlist.json";
	private static final String X = "com.mivorio.dev161394.app211919.PlaylistManager.extra.";
	private final Application app = RuntimeEnvironment.getApplication();
	/** Each manager broadcast as "ACTION" or "ACTION:status" when it carries a status. */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() {
		TestHost.start();
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR" })
			filter.addAction(Radio8995_PlaylistManager.BROADCAST_PREFIX + a);
		// An intent carrying CATEGORY_DEFAULT matches only a filter that lists it, so the category
		// is added here.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String status = intent.getStringExtra(X + "STATUS");
				heard.add(intent.getAction().substring(Radio8995_PlaylistManager.BROADCAST_PREFIX.length())
						+ (status != null ? ":" + status : ""));
			}
		}, filter);
	}

	private ActivityController<Radio8995> start() {
		// Emptied first so only this start's broadcasts count.
		heard.clear();
		ActivityController<Radio8995> radio = Robolectric.buildActivity(Radio8995.class).setup();
		TestHost.idle();
		return radio;
	}

	private String stored() {
		// The status the manager last stored in its own preferences, or null when none is stored.
		return app.getSharedPreferences(Radio8995_PlaylistManager.PLAYLIST_MANAGER_PREFS, 0).getString("STATUS", null);
	}

	private Radio8995 open() {
		return start().get();
	}

	private void manager(String action, Intent extras) {
		// Addressed to the service class explicitly, with the action name built from the manager's
		// action prefix.
		app.startService(extras.setAction("com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.action." + action)
				.setClass(app, Radio8995_PlaylistManager.class));
	}

	private void writeFile(long age) throws Exception {
		PlaylistFile file = new PlaylistFile(new PlaylistBuilder("Radio8995/old", "Old").build());
		// Subtracting age from the timestamp makes the file look that many milliseconds old; an
		// age of 0 gives a fresh file.
		file.timestamp -= age;
		DataOutputStream out = new DataOutputStream(app.openFileOutput(FILE, 0));
		file.write(out);
		out.close();
	}

	@Test
	public void firstOpenExpandsAndSavesSecondOpenLoadsWithTheCurrentStation() throws Exception {
		ActivityController<Radio8995> first = start();
		Radio8995 radio = first.get();
		// There is no file on first open, so the status is NOT_FOUND, and the expanded playlist is
		// then saved.
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:NOT_FOUND", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), heard);
		assertEquals(3, radio.getListAdapter().getCount());
		AudioItem chime = (AudioItem) radio.getListAdapter().getItem(2);
		assertEquals("http://localhost:18995/audio/chime.wav", chime.getUri());
		assertEquals(SourceType.FILE, chime.getType());
		assertEquals(SourceType.STREAM, radio.playlist.getItem(0).getType());
		assertEquals("Radio8995", radio.playlist.getFolder());
		assertEquals("SAVED", stored());
		assertFalse(Radio8995_PlaylistManager.isLoading(radio) || Radio8995_PlaylistManager.isSaving(radio));

		// Selecting row 1 and then destroying the screen must store index 1 in the file.
		shadowOf(radio.getListView()).performItemClick(1);
		TestHost.idle();
		first.pause().stop().destroy();
		TestHost.idle();
		PlaylistFile saved = new PlaylistFile();
		saved.read(app, FILE);
		// Reading the file back on its own confirms the saved current index.
		assertEquals(1, new Playlist(saved, app).getCurrentIndex());

		Radio8995 again = open();
		// A fresh file is loaded instead of expanded, then saved again.
		assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_SAVED"), heard);
		assertEquals(1, again.playlist.getCurrentIndex());
		assertEquals(3, again.getListAdapter().getCount());
	}

	@Test
	public void aStaleOrUnreadableFileIsExpandedAgain() throws Exception {
		// One minute past the one-day limit counts as STALE.
		writeFile(Radio8995_PlaylistManager.MAX_AGE_MILLISECS_1_DAY + 60000);
		ActivityController<Radio8995> stale = start();
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:STALE", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), heard);
		stale.pause().stop().destroy();
		TestHost.idle();

		DataOutputStream out = new DataOutputStream(app.openFileOutput(FILE, 0));
		out.writeBytes("{not json");
		out.close();
		Radio8995 radio = open();
		// Malformed content fails with ERROR_LOADING, and the playlist is rebuilt with three
		// items.
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:ERROR_LOADING", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), heard);
		assertEquals(3, radio.playlist.getCount());
	}

	@Test
	public void cancelStopsAPendingLoadOrExpand() throws Exception {
		writeFile(0);
		// LOAD and CANCEL are queued back to back before idling, so the cancel arrives while the
		// load is still pending.
		manager("LOAD", new Intent().putExtra(X + "FILENAME", FILE));
		manager("CANCEL", new Intent());
		TestHost.idle();
		assertEquals(Arrays.asList("ERROR:CANCELLED_LOADING"), heard);

		heard.clear();
		manager("EXPAND", new Intent().putExtra(X + "PLAYLIST", new PlaylistBuilder("Radio8995/x", "X").build())
				.putExtra(X + "FILENAME", FILE).putExtra(X + "SAVE_AFTER_EXPANDING", true));
		manager("CANCEL", new Intent());
		TestHost.idle();
		assertEquals(Arrays.asList("ERROR:CANCELLED_EXPANDING"), heard);
		// The cancel status is also written to the manager's stored preferences.
		assertEquals("CANCELLED_EXPANDING", stored());
	}

	@Test
	public void aSaveWithoutAFileNameIsAnError() {
		// There is no FILENAME extra, so the save must fail and leave no file behind.
		manager("SAVE", new Intent().putExtra(X + "PLAYLIST", new PlaylistBuilder("Radio8995/x", "X").build()));
		TestHost.idle();
		assertEquals(Arrays.asList("ERROR:ERROR_SAVING"), heard);
		assertFalse(app.getFileStreamPath(FILE).exists());
	}
}
