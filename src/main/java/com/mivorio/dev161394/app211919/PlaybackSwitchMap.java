/*
 * Holds ordinal-indexed lookup tables for switches over three enums. Each table is sized to its
 * enum's constant count when the class initializes. Each assignment has its own NoSuchFieldError
 * catch, so a constant missing at run time leaves only its own slot at 0.
 */
package com.mivorio.dev161394.app211919;

/**
 * Maps enum ordinals to fixed case numbers: PlaylistStatus errors 1–3, PlaybackState 1–4 and
 * RepeatMode 1–3. Unlisted constants stay 0.
 */
final class PlaybackSwitchMap {

	static final int[] playlistResult = new int[PlaylistStatus.values().length];
	static final int[] playbackState;
	static final int[] repeatMode;
	
	static {
		try {
			playlistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignored) {
		}
		try {
			playlistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignored) {
		}
		try {
			playlistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignored) {
		}
		// For example, playbackState[PlaybackState.Paused.ordinal()] reads 4, while a constant not
		// listed here reads 0, which falls to the default case.
		playbackState = new int[PlaybackState.values().length];
		try {
			playbackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignored) {
		}
		try {
			playbackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignored) {
		}
		try {
			playbackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignored) {
		}
		try {
			playbackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError ignored) {
		}
		repeatMode = new int[RepeatMode.values().length];
		try {
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignored) {
		}
		try {
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignored) {
		}
		try {
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignored) {
		}
	}
}
