/*
 * Plays a URL through SoundboardService by sending one intent per action, and sets a sound as a
 * default through SetRingtoneService. board() sends the action and returns the running service, so
 * each step can check the player it left behind. setRingtone() clears earlier broadcasts, so the
 * first broadcast after the run is that run's result.
 */
package com.mivorio.dev161394.app211919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** SoundboardService on AudioService's hooks and SetRingtoneService, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class SoundboardRingtoneTest {
	private static final String CHIME = "http://localhost:18995/audio/chime.wav";
	private Application app;

	@Before
	public void setUp() {
		TestHost.start();
		app = RuntimeEnvironment.getApplication();
	}

	private SoundboardService board(String action) {
		// Setting the package makes the action intent reach this app's own service.
		app.startService(new Intent("com.mivorio.dev161394.app211919.soundboard.action." + action)
				.setPackage(app.getPackageName()).putExtra("com.mivorio.dev161394.app211919.extra.URL", CHIME));
		TestHost.idle();
		return TestHost.service(SoundboardService.class);
	}

	private Intent lastBroadcast(String action) {
		// The search runs from the newest broadcast backwards, matching by action suffix, and
		// returns null when nothing matches.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--)
			if (sent.get(i).getAction().endsWith(action))
				return sent.get(i);
		return null;
	}

	@Test
	public void soundboardActsOnEachIntent() {
		// The URL action starts the chime. The now-playing text is the file name with its state,
		// and the state broadcast carries Playing.
		SoundboardService board = board("URL");
		assertTrue(board.isPlaying());
		assertEquals("chime.wav (playing)", board.getNowPlayingText());
		Intent state = lastBroadcast("broadcast.STATE_CHANGED");
		assertEquals("Playing", state.getStringExtra("com.mivorio.dev161394.app211919.extra.STATE"));
		assertEquals(1, state.getIntExtra("com.mivorio.dev161394.app211919.extra.PLAYER_TYPE", 0));

		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertTrue(board.getPosition() >= 2000);
		// PLAY while already playing restarts the track: the position drops from 2000 ms or more
		// to under 100 ms.
		board("PLAY");
		assertTrue(board.isPlaying() && board.getPosition() < 100);

		board("PAUSE");
		assertTrue(board.isPaused());
		board("PLAY");
		assertTrue(board.isPlaying());

		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		AudioPlayer before = board.player;
		// SKIP and REWIND each replace the player with a new one, and playback carries on.
		board("SKIP");
		assertTrue(board.isPlaying() && board.player != before && board.getPosition() < 100);
		before = board.player;
		board("REWIND");
		assertTrue(board.isPlaying() && board.player != before);

		// STOP releases the player, leaving the field null.
		board("STOP");
		assertEquals(PlaybackState.Stopped, board.getPlaybackState());
		assertEquals(null, board.player);
		// The soundboard's own hooks stay silent: no text or position broadcasts.
		assertEquals(null, lastBroadcast("NOW_PLAYING_TEXT_CHANGED"));
		assertEquals(null, lastBroadcast("POSITION_CHANGED"));
	}

	private String setRingtone(String uri, SourceType type, int ringtoneType) {
		Intent task = new Intent(app, SetRingtoneService.class);
		task.putExtra("com.mivorio.dev161394.app211919.SetRingtoneService.AUDIO_ITEM",
				new AudioItem(uri, "Chime", "", type));
		task.putExtra("com.mivorio.dev161394.app211919.SetRingtoneService.AUDIO_FOLDER", "Radio8995");
		task.putExtra("com.mivorio.dev161394.app211919.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		shadowOf(app).clearBroadcastIntents();
		app.startService(task);
		TestHost.idle();
		// Only the first broadcast is read, and it is either RINGTONE_SET or ERROR.
		return shadowOf(app).getBroadcastIntents().get(0).getAction();
	}

	@Test
	public void setsATrackAsTheDefaultSoundOfItsType() {
		assertEquals("com.mivorio.dev161394.app211919.SetRingtoneService.RINGTONE_SET",
				setRingtone(CHIME, SourceType.FILE, RingtoneManager.TYPE_ALARM));
		// The copy goes to the public alarms folder under the URL's file name and has the source
		// file's length. It becomes the default alarm, while the default ringtone stays unset.
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "chime.wav");
		assertEquals(new File(System.getProperty("project.basedir", "."), "stubs/host/audio/chime.wav").length(),
				copy.length());
		assertEquals(Uri.fromFile(copy), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void refusesALiveStreamOrAnUnreadableSound() {
		// A live stream and a URL that cannot be read both end in ERROR. Neither leaves a file
		// behind or changes the default ringtone.
		assertEquals("com.mivorio.dev161394.app211919.SetRingtoneService.ERROR",
				setRingtone("http://localhost:18995/stream/jazz", SourceType.STREAM, RingtoneManager.TYPE_RINGTONE));
		assertEquals("com.mivorio.dev161394.app211919.SetRingtoneService.ERROR",
				setRingtone("http://localhost:18995/audio/missing.wav", SourceType.FILE, RingtoneManager.TYPE_RINGTONE));
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
				"stream").exists());
		assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}
}
