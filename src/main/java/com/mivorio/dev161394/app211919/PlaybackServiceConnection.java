/*
 * Connects the activity to the playback service and reconciles playlists on connect. A service
 * with no playlist, or an empty one, receives the activity's playlist. If the service already
 * holds a matching playlist, the activity and its list adapter adopt the service's copy. On
 * disconnect, only the bound flag is cleared.
 */
package com.mivorio.dev161394.app211919;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

	PlaybackServiceConnection(Radio8995 radio) {
		this.radio = radio;
	}
	
	private final Radio8995 radio;
	
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        // Now-playing is refreshed right after the service is stored, before the playlists are
        // reconciled.
        radio.updateNowPlaying();
        // If the service is paused on this screen's playlist, the controls show the pause as they
        // do when the pause is broadcast; playback stays paused.
        if((radio.audioService != null) && (radio.isServicePlayingPlaylist()) && (radio.audioService.getPlaybackState() == PlaybackState.Paused)) {
        	radio.scheduleHide();
        }
        if(radio.playlist != null && radio.audioService != null) {
        	Playlist servicePlaylist = radio.audioService.getPlaylist();
        	// A null or zero-length service playlist is filled from this screen, and the static
        	// playlistOwner is recorded with it.
        	if(servicePlaylist == null || servicePlaylist.getCount() == 0) {
        		radio.audioService.setPlaylist(radio.playlist);
        		radio.audioService.notifyPlaylistChanged();
        		radio.audioService.setPlaylistOwner(Radio8995.playlistOwner);
        	}
        	else {
        		// Adopt the service's playlist when it holds the same one.
        		if(radio.playlist.matches(servicePlaylist)) {
        			radio.playlist = servicePlaylist;
        			radio.audioService.notifyPlaylistChanged();
        			radio.audioService.setPlaylistOwner(Radio8995.playlistOwner);
        			PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
        			if(adapter != null) {
        				adapter.setPlaylist(radio.playlist);
        			}
        		}
        	}
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
