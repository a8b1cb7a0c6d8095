/*
 * What Playlist.advance does at a track's end: OFF stops after the last track, ONE_TRACK repeats
 * the track, and ALL_TRACKS wraps to the first.
 */
package com.mivorio.dev161394.app211919;

public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
