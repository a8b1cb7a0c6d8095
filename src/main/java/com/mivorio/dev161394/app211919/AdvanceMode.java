/*
 * How Playlist.advance is asked to move: MANUAL by a skip, AUTOMATIC at a track's end.
 */
package com.mivorio.dev161394.app211919;

public enum AdvanceMode {
	MANUAL, AUTOMATIC
}
