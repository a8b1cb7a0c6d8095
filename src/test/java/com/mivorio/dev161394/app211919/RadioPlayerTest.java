/*
 * Drives the Radio8995 screen and the AudioService it binds, through clicks, list taps, menu items
 * and a manual clock. Each helper idles TestHost after acting, so the service and the screen have
 * settled before a test asserts on either of them. pass() advances the main looper's clock to let
 * positions, the blinking time display and track ends happen without real waiting.
 */
package com.mivorio.dev161394.app211919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The radio screen and its player, as the app joins Radio8995 and the real AudioService. */
@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest {
	private ActivityController<Radio8995> screen;
	private Radio8995 radio;
	private AudioService service;

	/**
	 * TestHost is started before the activity is built. The service is looked up only after
	 * idling, once the screen's start-up work has run.
	 */
	@Before
	public void setUp() {
		TestHost.start();
		screen = Robolectric.buildActivity(Radio8995.class).setup();
		radio = screen.get();
		TestHost.idle();
		service = TestHost.service(AudioService.class);
	}

	private void click(int id) {
		radio.findViewById(id).performClick();
		TestHost.idle();
	}

	/**
	 * The item is clicked at the same index as its position and its id, so tap(0) plays the first
	 * station, Jazz Radio.
	 */
	private void tap(int position) {
		ListView list = radio.getListView();
		list.performItemClick(list.getChildAt(position), position, position);
		TestHost.idle();
	}

	private String text(int id) {
		return ((TextView) radio.findViewById(id)).getText().toString();
	}

	private boolean visible(int id) {
		return radio.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The main looper's clock moves forward first, then TestHost idles so that work posted for
	 * that time runs.
	 */
	private static void pass(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		TestHost.idle();
	}

	@Test
	public void showsTheStationsUnderTheControls() {
		assertEquals(3, radio.getListView().getAdapter().getCount());
		assertTrue(radio.findViewById(R.id.track_title) instanceof ScrollingTextView);
		assertTrue(visible(R.id.play));
		assertFalse(visible(R.id.pause));
	}

	@Test
	public void playsPausesAndStopsATappedStation() {
		tap(0);
		assertTrue(service.isPlaying());
		assertEquals("Listening to Jazz Radio", text(R.id.track_title));
		assertFalse(visible(R.id.play));
		assertTrue(visible(R.id.pause));
		// 3500 ms of playing shows as 0:03 because partial seconds are dropped.
		pass(3500);
		assertEquals("0:03", text(R.id.time_current));

		click(R.id.pause);
		int position = service.getPosition();
		assertTrue(service.isPaused() && visible(R.id.play));
		assertEquals("0:03", text(R.id.time_current));
		// While paused, the position stays frozen and the time display blinks: hidden 500 ms after
		// the pause, shown again 500 ms later.
		pass(500);
		assertEquals(position, service.getPosition());
		assertEquals(View.INVISIBLE, radio.findViewById(R.id.time_current).getVisibility());
		pass(500);
		assertTrue(visible(R.id.time_current));
		// Leaving the screen and coming back keeps the pause.
		screen.pause().stop().start().resume();
		TestHost.idle();
		assertTrue(service.isPaused() && visible(R.id.play));

		click(R.id.play);
		assertTrue(service.isPlaying());
		// Play resumes from the paused position rather than from the start, within 100 ms.
		assertTrue(service.getPosition() - position < 100);

		click(R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
		assertEquals("", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
		assertTrue(visible(R.id.play));
	}

	@Test
	public void movesToThePreviousAndNextStation() {
		tap(0);
		// From Jazz Radio at index 0, Next reaches News Radio. Two Prev clicks go to index 0 and
		// then wrap to Chime at index 2.
		click(R.id.next);
		assertEquals("News Radio", service.getCurrentItem().getTitle());
		assertEquals("Listening to News Radio", text(R.id.track_title));
		click(R.id.prev);
		click(R.id.prev);
		assertEquals("Chime", service.getCurrentItem().getTitle());

		// When the service plays another list, the list moves on its own.
		service.setPlaylist(null);
		// With the service's playlist dropped, Next still wraps the screen's own list from 2 to 0,
		// while the service's current item stays Chime.
		click(R.id.next);
		assertEquals(0, radio.playlist.getCurrentIndex());
		assertEquals("Chime", service.getCurrentItem().getTitle());
	}

	@Test
	public void aLiveStreamPlaysOnWhileAFileEndsAtItsLength() {
		tap(0);
		// A live stream keeps playing past 90 s. The file at index 2 still plays at 59 s and has
		// stopped by 61 s.
		pass(90000);
		assertTrue(service.isPlaying());
		assertEquals("Jazz Radio", service.getCurrentItem().getTitle());
		tap(2);
		pass(59000);
		assertTrue(service.isPlaying());
		pass(2000);
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
	}

	@Test
	public void advancesAtAStationsEndByTheRepeatMode() {
		// The tracks reported here end before 2500 ms. With repeat off, Chime, the last station,
		// simply stops. One click sets ONE_TRACK, which replays Chime. A second click sets
		// ALL_TRACKS, which wraps on to Jazz Radio.
		ShadowMediaPlayer.setMediaInfoProvider(TestHost.lengths(2000));
		tap(2);
		pass(2500);
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());

		click(R.id.indicator_repeat_box);
		tap(2);
		pass(2500);
		assertEquals("Chime", service.getCurrentItem().getTitle());
		assertTrue(service.isPlaying());

		click(R.id.indicator_repeat_box);
		pass(2500);
		assertEquals("Jazz Radio", service.getCurrentItem().getTitle());
	}

	@Test
	public void switchesShuffleAndRepeatAndKeepsThem() {
		// Both modes are saved as enum names under PLAYLIST_MODE and REPEAT_MODE in the
		// preferences named after AudioActivity.
		android.content.SharedPreferences pref = radio.getSharedPreferences(
				"com.mivorio.dev161394.app211919.AudioActivity", Context.MODE_PRIVATE);
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		assertEquals("SHUFFLE", pref.getString("PLAYLIST_MODE", null));
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SEQUENTIAL, radio.playlist.getPlaylistMode());

		String[] toasts = { "Repeating current song.", "Repeating all songs.", "Repeat is off." };
		RepeatMode[] modes = { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF };
		// Three clicks on the repeat box step through ONE_TRACK, ALL_TRACKS and OFF. Each click
		// shows its toast and saves its mode.
		for (int i = 0; i < 3; i++) {
			click(R.id.indicator_repeat_box);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(modes[i], radio.playlist.getRepeatMode());
			assertEquals(modes[i].name(), pref.getString("REPEAT_MODE", null));
		}

		// The menu items set the same modes, and the repeat choice reaches the playlist the
		// service holds.
		shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals("SHUFFLE", pref.getString("PLAYLIST_MODE", null));
		assertTrue(shadowOf(radio).clickMenuItem(R.id.repeat_mode_all));
		assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
	}

	@Test
	public void sharesAStationFromItsContextMenu() {
		RoboMenuItem share = new RoboMenuItem(1);
		share.setGroupId(4);
		// The send text is the listening line followed by the station's stream URL.
		assertTrue(radio.onContextItemSelected(share));
		Intent sent = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to News Radio http://localhost:18995/stream/news",
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void goesToTheCurrentTrack() {
		// With nothing played there is only a toast. After tapping position 1, the same item
		// selects that row and shows no toast.
		assertTrue(shadowOf(radio).clickMenuItem(R.id.goto_current_track));
		assertEquals("No current track available.", ShadowToast.getTextOfLatestToast());
		tap(1);
		ShadowToast.reset();
		assertTrue(shadowOf(radio).clickMenuItem(R.id.goto_current_track));
		assertEquals(1, radio.getListView().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void showsAPlayerErrorInTheTitleLine() {
		tap(0);
		// A media player error puts the failure in the title line, stops playback and brings back
		// the Play button.
		shadowOf(service.player.mediaPlayer).invokeErrorListener(1, 0);
		TestHost.idle();
		assertEquals("Unable to play Jazz Radio", text(R.id.track_title));
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
		assertTrue(visible(R.id.play));
	}

	@Test
	public void formatsTimes() {
		// Minutes and zero-padded seconds, with partial seconds dropped: 65999 ms is 65 s, which
		// shows as 1:05, and 720000 ms is 720 s, which shows as 12:00.
		assertEquals("0:00", TimeFormatter.format(0));
		assertEquals("1:05", TimeFormatter.format(65999));
		assertEquals("12:00", TimeFormatter.format(720000));
	}
}
