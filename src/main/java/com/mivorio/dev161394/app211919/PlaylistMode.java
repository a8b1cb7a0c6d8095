/*
 * The order of advance: SEQUENTIAL steps through the tracks, while SHUFFLE picks another track at
 * random in Playlist.advance.
 */
package com.mivorio.dev161394.app211919;

public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
