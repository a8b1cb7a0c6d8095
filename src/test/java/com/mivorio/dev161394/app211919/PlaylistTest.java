/*
 * Checks Playlist against hand-traced cases. three() builds a fresh three-track list for each
 * test, so no test sees another's index or modes. The tests drive advance and moveToPrevious under
 * each repeat mode and under shuffle, look tracks up by item and by URI, and send a playlist
 * through a Parcel to check that the list, the index and the modes come back.
 */
package com.mivorio.dev161394.app211919;

import static org.junit.Assert.*;

import android.os.Parcel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playlist's rules: advance and previous by repeat and shuffle mode, look-ups, Parcel round trip. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * The four arrays are parallel, one entry per track. The type strings come back as STREAM,
	 * FILE and ASSET, and getFolder returns only the part before the slash.
	 */
	private static Playlist three() {
		return new PlaylistBuilder("Radio8995/list", "List").addTracks(new String[] { "u0", "u1", "u2" },
				new String[] { "A", "B", "C" }, new String[] { "a", "b", "c" },
				new String[] { "stream", "file", "asset" }).build();
	}

	@Test
	public void advanceAndPreviousFollowTheRepeatMode() {
		Playlist p = three();
		// A fresh list's first automatic advance lands on index 0. At the last index an automatic
		// advance returns false and stays put. A manual advance wraps from 2 to 0, and
		// moveToPrevious wraps from 0 back to 2.
		assertTrue(p.advance(AdvanceMode.AUTOMATIC));
		assertEquals(0, p.getCurrentIndex());
		p.setCurrentIndex(2);
		assertFalse(p.advance(AdvanceMode.AUTOMATIC));
		assertEquals(2, p.getCurrentIndex());
		assertTrue(p.advance(AdvanceMode.MANUAL));
		assertEquals(0, p.getCurrentIndex());
		assertTrue(p.moveToPrevious());
		assertEquals(2, p.getCurrentIndex());
		assertTrue(p.moveToPrevious());
		assertEquals(1, p.getCurrentIndex());
		// ONE_TRACK keeps an automatic advance on index 1, but a manual advance still moves on.
		// ALL_TRACKS lets an automatic advance wrap from 2 to 0.
		p.setRepeatMode(RepeatMode.ONE_TRACK);
		assertTrue(p.advance(AdvanceMode.AUTOMATIC));
		assertEquals(1, p.getCurrentIndex());
		assertTrue(p.advance(AdvanceMode.MANUAL));
		assertEquals(2, p.getCurrentIndex());
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(p.advance(AdvanceMode.AUTOMATIC));
		assertEquals(0, p.getCurrentIndex());

		Playlist none = new PlaylistBuilder("Radio8995/none", "None").build();
		assertFalse(none.advance(AdvanceMode.MANUAL));
		assertFalse(none.moveToPrevious());
		assertNull(none.getCurrentItem());
	}

	@Test
	public void shufflePicksAnotherTrackAndReachesEveryOne() {
		Playlist p = three();
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		Set<Integer> seen = new HashSet<Integer>();
		// Each of the sixty shuffled steps must leave the index it started from and stay in range,
		// and together the steps must reach all three tracks.
		for (int i = 0; i < 60; i++) {
			int before = p.getCurrentIndex();
			assertTrue(p.advance(AdvanceMode.AUTOMATIC));
			assertNotEquals(before, p.getCurrentIndex());
			assertTrue(p.isValidIndex(p.getCurrentIndex()));
			seen.add(p.getCurrentIndex());
		}
		assertEquals(3, seen.size());
	}

	@Test
	public void lookUpsByItemUriAndIndex() {
		Playlist p = three();
		// indexOf finds u1 titled B even with a null third field, but misses it once the title
		// differs. indexOfUri compares the URI alone.
		assertEquals(1, p.indexOf(new AudioItem("u1", "B", null, SourceType.FILE)));
		AudioItem renamed = new AudioItem("u1", "Other", null, SourceType.FILE);
		assertEquals(-1, p.indexOf(renamed));
		assertEquals(1, p.indexOfUri(renamed.getUri()));
		assertEquals(-1, p.indexOfUri("u9"));
		assertNull(p.getItem(-1));
		assertNull(p.getItem(3));
		assertFalse(AudioItem.isSame(p.getItem(0), null));
		assertFalse(AudioItem.isSame(p.getItem(0), AudioItem.empty()));
		assertEquals("Radio8995", p.getFolder());
		assertTrue(p.getItem(0).getType().isLiveStream() && p.getItem(0).isUriShared());
		assertTrue(p.getItem(1).isDownloadable() && !p.getItem(1).isUriShared());
		assertTrue(p.getItem(2).isAsset());
	}

	@Test
	public void parcelRoundTripKeepsListAndState() {
		Playlist p = three();
		p.setCurrentIndex(1);
		p.setPlaybackState(PlaybackState.Paused);
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		p.getItem(1).artist = "Artist";
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(p, 0);
		// The write left the data position at the end, so it is reset to 0 before reading.
		parcel.setDataPosition(0);
		Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());
		assertTrue(copy.sameAs(p));
		assertEquals("Radio8995", copy.getFolder());
		assertEquals(PlaylistMode.SHUFFLE, copy.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
		assertEquals("Artist", copy.getCurrentItem().getArtist());
		assertEquals(SourceType.ASSET, copy.getItem(2).getType());
		// sameAs takes the current index into account, so moving the copy to 0 breaks it. matches
		// still holds without the index.
		copy.setCurrentIndex(0);
		assertFalse(copy.sameAs(p));
		assertTrue(copy.matches(p));
	}
}
