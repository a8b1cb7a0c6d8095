package com.mivorio.dev161394.app211919;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for the audio focus of the music stream for a service, and notes in the service when it is
 * lost, so the service asks again before it plays.
 */
final class AudioFocus implements AudioManager.OnAudioFocusChangeListener {
	private final AudioService service;

	AudioFocus(AudioService service) {
		this.service = service;
	}

	final boolean requestFocus(int hint) {
		AudioManager manager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		return manager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, hint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange < 0)
			service.focusState = FocusState.Unfocused;
	}
}
