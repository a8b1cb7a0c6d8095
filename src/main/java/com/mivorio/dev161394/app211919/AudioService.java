/*
 * Playback runs as a state machine over playbackState. play releases any old player, builds an
 * AudioPlayer, moves to Preparing and calls prepareAsync; AudioPlayer.onPrepared then starts the
 * MediaPlayer and calls onPrepared here, which moves to Playing. onStartCommand routes the five
 * actions. Skip, rewind and completion move the playlist and call play again, while stop and
 * errors go through releasePlayer to Stopped. Each change is broadcast as STATE_CHANGED, and
 * AudioFocus writes focusState when focus is lost.
 */
package com.mivorio.dev161394.app211919;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import java.io.IOException;

/**
 * The radio's player: it keeps the playlist handed to it and its owner, plays the playlist's items
 * with MediaPlayer, and tells its listeners by broadcasts. Bound and started with the audio.action.*
 * actions; SoundboardService reuses it through its hooks.
 */
public class AudioService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Mirrored to the playlist only through setPlaybackState; a direct assignment skips the
	 * playlist.
	 */
	PlaybackState playbackState = PlaybackState.Stopped;
	AudioPlayer player;
	/**
	 * AudioFocus sets this to Unfocused on any loss, and restoreFocus sets it back only when the
	 * request is granted.
	 */
	FocusState focusState = FocusState.Unfocused;
	/**
	 * Created in onCreate, so restoreFocus works only once the service is created.
	 */
	AudioFocus audioFocus;
	private Playlist playlist;
	private String playlistOwner;
	private AudioItem currentItem;
	/**
	 * Starts empty, so getNowPlayingText never returns null before the first play.
	 */
	private String notificationText = "";
	private boolean artItem;

	/**
	 * Sent as PLAYER_TYPE with every state broadcast; being overridable, it lets a subclass send
	 * its own value.
	 */
	int getServiceType() {
		return 3;
	}

	int getStartMode() {
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return "com.mivorio.dev161394.app211919.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.mivorio.dev161394.app211919.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.mivorio.dev161394.app211919.audio.action.STOP";
	}

	public String getSkipAction() {
		return "com.mivorio.dev161394.app211919.audio.action.SKIP";
	}

	public String getRewindAction() {
		return "com.mivorio.dev161394.app211919.audio.action.REWIND";
	}

	// Hooks around playback; the radio needs nothing more than its broadcasts.
	protected void onStartPlayback() {
	}

	protected void onPausePlayback() {
	}

	protected void onStopPlayback() {
	}

	protected void onReleasePlayer() {
	}

	/**
	 * The position is cast to int milliseconds, so -1 from getPosition is sent as it is.
	 */
	protected void onProgressUpdate(String mediaTitle, long position) {
		sendBroadcast(new Intent("com.mivorio.dev161394.app211919.broadcast.POSITION_CHANGED")
				.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("com.mivorio.dev161394.app211919.extra.SEEK_POSITION", (int) position));
	}

	protected void onMediaUpdate(String mediaTitle) {
		sendBroadcast(new Intent("com.mivorio.dev161394.app211919.broadcast.NOW_PLAYING_TEXT_CHANGED")
				.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("com.mivorio.dev161394.app211919.extra.NOW_PLAYING_TEXT", getNowPlayingText()));
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist list) {
		playlist = list;
	}

	public void setPlaylistOwner(String owner) {
		playlistOwner = owner;
	}

	// Tells the listeners the state again.
	public void refresh() {
		notifyUpdate();
	}

	public void notifyPlaylistChanged() {
		sendBroadcast(new Intent("com.mivorio.dev161394.app211919.broadcast.TRACK_CHANGED")
				.addCategory(Intent.CATEGORY_DEFAULT));
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public boolean hasCurrentTrack() {
		return currentItem != null && playbackState != PlaybackState.Stopped;
	}

	public String getNowPlayingText() {
		return notificationText;
	}

	/** The player's position in milliseconds, -1 when none is known. */
	public int getPosition() {
		// The MediaPlayer is not asked while Preparing, before prepareAsync has finished.
		return player != null && playbackState != PlaybackState.Preparing ? player.mediaPlayer.getCurrentPosition() : -1;
	}

	public boolean isPlaying() {
		return playbackState == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	public boolean isStreaming() {
		return currentItem != null && currentItem.getType().isLiveStream();
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null)
			playlist.setRepeatMode(mode);
	}

	public PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public void setArtItem(boolean isArtItem) {
		artItem = isArtItem;
	}

	/**
	 * State changes should come through here so the playlist's copy stays in step.
	 */
	final void setPlaybackState(PlaybackState state) {
		playbackState = state;

		if (playlist != null)
			playlist.setPlaybackState(state);
	}

	final void setNotificationText(String text) {
		notificationText = text;
	}

	final String getMediaTitle() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	final void notifyUpdate() {
		sendBroadcast(new Intent("com.mivorio.dev161394.app211919.broadcast.STATE_CHANGED")
				.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("com.mivorio.dev161394.app211919.extra.STATE", playbackState.name())
				.putExtra("com.mivorio.dev161394.app211919.extra.PLAYER_TYPE", getServiceType()));
	}

	void restoreFocus() {
		if (audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN))
			focusState = FocusState.Focused;
	}

	/** Prepares the item's player; it starts once prepared (onPrepared). */
	private void play(AudioItem item) {
		// Releasing first keeps at most one MediaPlayer. A null item therefore leaves playback
		// Stopped with no current item.
		releasePlayer();
		currentItem = item;

		if (item == null)
			return;

		// Playback goes ahead even when focus is refused.
		restoreFocus();
		player = new AudioPlayer(this, item.getType().isLiveStream());
		// The state, text and broadcasts go out before the data source is set, so listeners see
		// Preparing even when setDataSource then fails and onError stops playback.
		setPlaybackState(PlaybackState.Preparing);
		setNotificationText(getString(R.string.listening_to) + " " + getMediaTitle());
		notifyUpdate();
		onMediaUpdate(getMediaTitle());
		notifyPlaylistChanged();

		try {
			player.mediaPlayer.setDataSource(item.getUri());
			player.mediaPlayer.prepareAsync();
		}
		catch (IOException e) {
			// An IOException from setDataSource is handled as a player error: playback stops and
			// ERROR is broadcast.
			onError(player.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void onPrepared(MediaPlayer mp) {
		setPlaybackState(PlaybackState.Playing);
		onStartPlayback();
		notifyUpdate();
	}

	/** Plays the track of TRACK_INDEX (else the current one): a paused one resumes, a playing one goes on. */
	void playFromStart(Intent intent) {
		// Defaults to -1 when no index was sent.
		int index = intent.getIntExtra("com.mivorio.dev161394.app211919.extra.TRACK_INDEX", -1);
		AudioItem item = currentItem;

		if (playlist != null && playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
			item = playlist.getItem(index);
		}

		// Resume only when paused on the same track. For example, paused on track 2 and asked for
		// track 2, the existing player starts again from its position; asked for track 3, play
		// builds a new player. A request for the track already playing or preparing does nothing.
		if (playbackState == PlaybackState.Paused && AudioItem.isSame(item, currentItem)) {
			restoreFocus();
			player.mediaPlayer.start();
			setPlaybackState(PlaybackState.Playing);
			onStartPlayback();
			notifyUpdate();
		}
		else if (playbackState == PlaybackState.Stopped || !AudioItem.isSame(item, currentItem))
			play(item);
	}

	/** Pauses playback; the position is kept. */
	void handlePause() {
		if (playbackState == PlaybackState.Playing) {
			player.mediaPlayer.pause();
			setPlaybackState(PlaybackState.Paused);
			onPausePlayback();
			notifyUpdate();
			// Broadcasts the paused position so listeners can show it.
			onProgressUpdate(getMediaTitle(), getPosition());
		}
	}

	void handleStop() {
		releasePlayer();
		// onStopPlayback runs even when nothing was playing.
		onStopPlayback();
	}

	// A lone sound, with no playlist, starts again.
	void handleSkip() {
		// When advance returns false, the current item plays again from the start.
		play(playlist != null && playlist.advance(AdvanceMode.MANUAL) ? playlist.getCurrentItem() : currentItem);
	}

	void handleRewind() {
		// A refused move to the previous track likewise restarts the current item.
		play(playlist != null && playlist.moveToPrevious() ? playlist.getCurrentItem() : currentItem);
	}

	/** Plays the sound at the intent's URL. */
	void handleUrl(Intent intent) {
		String url = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.URL");
		// The title is the URL's last path segment, e.g. a URL ending in sounds/bell.mp3 gives
		// bell.mp3; a URL with no path gives a null title.
		play(new AudioItem(url, Uri.parse(url).getLastPathSegment(), "", SourceType.FILE));
	}

	/** Releases the player; playback stops. */
	public void releasePlayer() {
		if (player != null) {
			// player is cleared after release so that getPosition and later calls see no player.
			player.mediaPlayer.release();
			player = null;
			onReleasePlayer();
		}

		// Broadcast only on a real change, so repeated stops send a single STATE_CHANGED.
		if (playbackState != PlaybackState.Stopped) {
			setPlaybackState(PlaybackState.Stopped);
			notifyUpdate();
		}
	}

	/** At a track's end the playlist advances by its repeat mode; else playback stops. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.advance(AdvanceMode.AUTOMATIC))
			play(playlist.getCurrentItem());
		else
			handleStop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String message = "Unable to play " + getMediaTitle();
		handleStop();
		sendBroadcast(new Intent("com.mivorio.dev161394.app211919.broadcast.ERROR")
				.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("com.mivorio.dev161394.app211919.extra.ERROR_MESSAGE", message));
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocus = new AudioFocus(this);
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder around this service.
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();

		// An unknown action is ignored but still returns the start mode.
		if (getPlayAction().equals(action))
			playFromStart(intent);
		else if (getPauseAction().equals(action))
			handlePause();
		else if (getStopAction().equals(action))
			handleStop();
		else if (getSkipAction().equals(action))
			handleSkip();
		else if (getRewindAction().equals(action))
			handleRewind();

		return getStartMode();
	}
}
