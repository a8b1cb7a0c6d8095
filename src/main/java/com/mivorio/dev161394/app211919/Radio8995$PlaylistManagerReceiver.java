/*
 * Applies playlist manager results to the Radio8995 activity. A loaded or expanded playlist
 * replaces activity.playlist, gets repeat OFF and the current playlist mode, is synced with the
 * audio service and shown in the list. A failed load starts an expansion, and expansion results or
 * expansion errors hide the refresh spinner. Whether the service also receives the new list is
 * decided against the old activity playlist, so that check must stay ahead of the assignment.
 */
package com.mivorio.dev161394.app211919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio8995$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio8995 activity;

	public Radio8995$PlaylistManagerReceiver(Radio8995 parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean replaceAudioService;
		String action = intent.getAction();

		if ("com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service gets the new list only if it holds none or its list matches the playlist
			// being replaced; replaceAudioService can be true only with a non-null service.
			replaceAudioService = false;

			if (activity.audioService != null) {
				Playlist playingList = activity.audioService.getPlaylist();

				if (playingList == null || playingList.matches(activity.playlist))
					replaceAudioService = true;
			}

			// Loaded lists always start with repeat OFF; the playlist mode comes from
			// getPlaylistMode, which prefers the stored preference.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist copyList = intent
					.getParcelableExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.PLAYLIST");

			if (copyList != null) {
				activity.playlist = copyList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// syncPlaylist carries the service's current track and playback state onto the new
				// list before the adapter shows it.
				activity.syncPlaylist(activity.playlist);
				activity.populateList(activity.getListView());

				// Only a loaded list is saved from here; the expand request made by expandPlaylist
				// already carries SAVE_AFTER_EXPANDING.
				activity.savePlaylist();

				if (replaceAudioService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateNowPlaying();

				// A list that loads while its playback is paused schedules the time view to hide.
				if (activity.audioService != null) {
					if (activity.isServicePlayingPlaylist()) {
						if (activity.audioService.getPlaybackState() == PlaybackState.Paused)
							activity.scheduleHide();
					}
				}
			}
		}
		else if ("com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No saved playlist could be loaded, so build it again.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			replaceAudioService = false;

			if (activity.audioService != null) {
				Playlist playingList = activity.audioService.getPlaylist();

				if (playingList == null || playingList.matches(activity.playlist))
					replaceAudioService = true;
			}

			Playlist copyList = null;

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			copyList = intent.getParcelableExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.PLAYLIST");

			if (copyList != null) {
				activity.playlist = copyList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncPlaylist(activity.playlist);
				activity.populateList(activity.getListView());

				if (replaceAudioService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Runs even when the extra is missing, so the spinner started by expandPlaylist stops
			// either way.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		}
		else if ("com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.broadcast.ERROR".equals(action)) {
			String code = intent.getStringExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.STATUS");

			if (code != null) {
				// Only ERROR_EXPANDING clears the spinner; other statuses change nothing, and a
				// name that is not a PlaylistStatus constant makes valueOf throw.
				PlaylistStatus statusCode = PlaylistStatus.valueOf(code);

				switch (statusCode) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
