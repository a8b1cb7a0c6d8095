package com.mivorio.dev161394.app211919;

import android.media.MediaPlayer;

/**
 * The MediaPlayer of an AudioService: it starts once prepared and then tells the service. A live
 * stream can't seek.
 */
final class AudioPlayer implements MediaPlayer.OnPreparedListener {
	final MediaPlayer mediaPlayer = new MediaPlayer();
	private final AudioService service;
	private final boolean liveStream;

	AudioPlayer(AudioService service, boolean liveStream) {
		this.service = service;
		this.liveStream = liveStream;
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(service);
		mediaPlayer.setOnErrorListener(service);
	}

	final boolean supports(PlayerCommand command) {
		return command != PlayerCommand.SEEK_TO || !liveStream;
	}

	final void seekTo(int position) {
		mediaPlayer.seekTo(position);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		service.onPrepared(mp);
	}
}
