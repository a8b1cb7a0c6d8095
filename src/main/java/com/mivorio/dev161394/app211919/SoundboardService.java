/*
 * Adapts the shared AudioService base for short sounds: service type 1, a not-sticky start mode,
 * the soundboard action strings and empty playback hooks. onStartCommand routes each intent by its
 * action to the base handlers. Playing a sound that is already playing restarts it from the
 * beginning. Audio focus is requested as transient, with ducking allowed.
 */
package com.mivorio.dev161394.app211919;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	@Override
	final int getServiceType() {
		return 1;
	}
	
	@Override
	final int getStartMode() {
		return START_NOT_STICKY;
	}
	
	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev161394.app211919.soundboard.action.PLAY";
	}
	
	@Override
	protected final void onStartPlayback() { }

	@Override
	protected final void onPausePlayback() { }

	@Override
	protected final void onStopPlayback() { }
	
	@Override
	protected final void onReleasePlayer() { }

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev161394.app211919.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev161394.app211919.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev161394.app211919.soundboard.action.SKIP";
	}
	
	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev161394.app211919.soundboard.action.REWIND";
	}
	
	@Override
	protected final void onProgressUpdate (String mediaTitle, long position) { }
	
	@Override
	protected final void onMediaUpdate(String mediaTitle) { }
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The state is set before notifyUpdate so that anything notified already sees Playing.
		setPlaybackState(PlaybackState.Playing);
		setNotificationText(getMediaTitle() + " (playing)");
		notifyUpdate();
	}
	
	@Override
	final void playFromStart(final Intent intent) {
		// If already playing the sound, seek back to the start before playing
		if (playbackState == PlaybackState.Playing && player != null && player.supports(PlayerCommand.SEEK_TO)) {
			player.seekTo(0);
		}
		
		super.playFromStart(intent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	final void restoreFocus() {
		if (focusState != FocusState.Focused && audioFocus != null) {
			if (audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
				// focusState changes only when the request is granted, so a refused request is
				// tried again on the next restoreFocus call.
				focusState = FocusState.Focused;			
			}			
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals("com.mivorio.dev161394.app211919.soundboard.action.PLAY")) {
			playFromStart(intent);
		} else if (action.equals("com.mivorio.dev161394.app211919.soundboard.action.PAUSE")) {
			handlePause();
		} else if (action.equals("com.mivorio.dev161394.app211919.soundboard.action.SKIP")) {
			handleSkip();
		} else if (action.equals("com.mivorio.dev161394.app211919.soundboard.action.STOP")) {
			handleStop();
		} else if (action.equals("com.mivorio.dev161394.app211919.soundboard.action.REWIND")) {
			handleRewind();
		} else if (action.equals("com.mivorio.dev161394.app211919.soundboard.action.URL")) {
			handleUrl(intent);
		}
		
		// Actions matching none of the strings above are ignored, and the service still returns
		// START_NOT_STICKY.
		return START_NOT_STICKY;
	}
}
