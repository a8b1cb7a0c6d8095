/*
 * Shows a fixed radio playlist in a list and drives playback through a bound AudioService. The
 * playlist is built in place or loaded and expanded by the Radio8995_PlaylistManager service,
 * whose results arrive as broadcasts to receivers registered in onStart and dropped in onStop;
 * those receivers write this activity's package-visible fields and call its methods directly.
 * Playlist and repeat modes live in a named preference file, while list scroll position and
 * playback state go to the activity's own preferences. Track details load through a progress
 * dialog into an info dialog whose values survive restarts via the instance state Bundle.
 */
package com.mivorio.dev161394.app211919;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio8995 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Named preference file holding PLAYLIST_MODE and REPEAT_MODE; list position and playback
	 * state go instead to getPreferences, the activity's own file.
	 */
	private static final String PREF_FILE_NAME = "com.mivorio.dev161394.app211919.AudioActivity";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PLAYLIST_NAME = "Radio8995/radio_playlist_211919_161394_8995";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Maximum age of a saved playlist sent with the load request: 1000 × 60 × 60 × 24 = 86,400,000
	 * ms, which fits in int before widening to long. onCreate sends 0 instead while a track info
	 * dialog is being restored.
	 */
	private static final long ONE_DAY = 1000 * 60 * 60 * 24;

	/**
	 * The first four keys are written to getPreferences by savePlaybackState, and populateList
	 * reads LIST_INDEX and LIST_TOP back; the other keys name values in the instance state Bundle.
	 */
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATUS_TEXT = "StatusText";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Context menu group ids. onCreateContextMenu gives each item the clicked row position as its
	 * item id, and onContextItemSelected adds listOffset to that id to get the playlist index.
	 */
	private static final int RINGTONE_MENU_ID = 1;
	private static final int NOTIFICATION_MENU_ID = 2;
	private static final int ALARM_MENU_ID = 3;
	private static final int SHARE_MENU_ID = 4;
	private static final int TRACK_INFO_MENU_ID = 6;

	private static final int ALARM_DIALOG_ID = 0;
	static final int TRACK_INFO_DIALOG_ID = 2;
	static final int TRACK_INFO_PREPARE_DIALOG_ID = 3;

	static final String playlistOwner = Radio8995.class.getName();

	/**
	 * The list shown and handed to the audio service; null until onCreate builds it or a manager
	 * broadcast supplies it.
	 */
	Playlist playlist;
	private SourceType sourceType = SourceType.STREAM;
	private Radio8995$AudioServiceReceiver audioReceiver;
	private Radio8995$SetRingtoneReceiver ringtoneReceiver;
	private Radio8995$PlaylistManagerReceiver playlistReceiver;
	private Toast toast = null;
	private ImageView albumArtView;
	private TextView trackTitleView;
	TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Last text given to setTrackTitle, kept even without a title view so it can be saved; the
	 * receivers compare it with no_track before blanking the title.
	 */
	String statusText;
	/**
	 * -1 means the theme id has not been looked up yet.
	 */
	int themeId = -1;
	/**
	 * onStart binds the audio service only while both flags are false, and sets serviceBinding
	 * first so later calls request no second bind; onStop clears both, but only when serviceBound
	 * is true.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	AudioService audioService;
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionVisible = false;
	boolean blinkVisible = false;
	private final Handler handler = new Handler();
	/**
	 * Added to row positions to get playlist indices and subtracted for the reverse; at its
	 * default of 0 rows and indices coincide.
	 */
	private int listOffset;
	/**
	 * List view state read in onRestoreInstanceState and applied once in onResume, which then
	 * clears it so a later resume does not scroll back.
	 */
	private Parcelable listState;
	/**
	 * Null before the options menu exists or when refresh is removed; while it is null,
	 * showRefreshProgress only sets progressWhenReady for onCreateOptionsMenu to replay.
	 */
	private MenuItem refreshItem;
	private boolean progressWhenReady;
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private boolean retainingConfig;
	private CacheRefreshTask cacheRefreshTask;
	boolean cacheEnabled;
	CacheStore pendingLoader;
	AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	/**
	 * scheduleHide and showCurrentTimeView use this helper's handler, task, delay and scheduled
	 * fields directly; while scheduled is true, further scheduleHide calls post nothing.
	 */
	ProgressHider hideDelayer = new ProgressHider(new BlinkVisibilityRunnable(this));
	Runnable timeUpdater = new ProgressUpdateRunnable(this);
	SeekBar seekBar;

	// If we enable the info dialog and permit the user to rotate while it's
	// showing, we need to maintain the values.
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Kept so onDestroy can cancel the loader. trackInfoItem is non-null while its details are
	 * being fetched and is saved in the Bundle, so after a restart onCreate treats a dialog as
	 * showing.
	 */
	TrackInfoTask trackInfoTask;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * Builds listening_to plus the title, then any non-empty artist, album and shoutcast joined by
	 * ", " in parentheses, then the URI if the item shares it. For title "Song", artist "A", no
	 * album and shoutcast "S" it gives listening_to + " Song (A, S)". Without a title, only the
	 * URI follows listening_to; a null item, or one with no title and no URI, gives "".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";

		if (item != null) {
			String listeningTo = getString(R.string.listening_to);
			String title = item.getTitle();

			if (title != null && title.length() > 0) {
				nowPlaying = listeningTo + " " + title;

				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasShoutcast = false;

				String artist = item.getArtist();
				String album = item.getAlbum();
				String shoutcast = item.getShoutcast();

				if (artist != null && artist.length() > 0)
					hasArtist = true;

				if (album != null && album.length() > 0)
					hasAlbum = true;

				if (shoutcast != null && shoutcast.length() > 0)
					hasShoutcast = true;

				if (hasArtist || hasAlbum || hasShoutcast) {
					nowPlaying += " (";

					if (hasArtist) {
						nowPlaying += artist;

						if (hasAlbum)
							nowPlaying += ", " + album;

						if (hasShoutcast)
							nowPlaying += ", " + shoutcast;
					}
					else if (hasAlbum) {
						nowPlaying += album;

						if (hasShoutcast)
							nowPlaying += ", " + shoutcast;
					}
					else if (hasShoutcast)
						nowPlaying += shoutcast;

					nowPlaying += ")";
				}

				// The URI is added only in the titled branch; nowPlaying already holds the title
				// here, so the space is always added.
				if (item.isUriShared()) {
					if (nowPlaying.length() > 0)
						nowPlaying += " ";

					nowPlaying += item.getUri();
				}
			}
			else {
				String fileName = item.getUri();

				if (fileName != null && fileName.length() > 0)
					nowPlaying = listeningTo + " " + item.getUri();
			}
		}

		return nowPlaying;
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists and that the index
	 * yields an item, and shows a long toast for the first failure. Live streams are refused;
	 * other items go to SetRingtoneService with the item, the playlist folder and the type. The
	 * type must be one of the three RingtoneManager types, because getRingtoneTypeName throws for
	 * any other.
	 */
	private void setRingtoneFromTrack(int index, int type) {
		String state = Environment.getExternalStorageState();

		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;

				if (playlist.isValidIndex(index))
					item = playlist.getItem(index);

				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								Radio8995.this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else {
						Intent task = new Intent(this, SetRingtoneService.class);
						task.putExtra("com.mivorio.dev161394.app211919.SetRingtoneService.AUDIO_ITEM", item);
						task.putExtra("com.mivorio.dev161394.app211919.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						task.putExtra("com.mivorio.dev161394.app211919.SetRingtoneService.RINGTONE_TYPE", type);
						startService(task);
					}
				}
				else {
					Toast.makeText(
							Radio8995.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(
						Radio8995.this,
						R.string.error_no_attached_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(
					Radio8995.this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the PlaylistAdapter on first use and otherwise swaps the playlist into the existing
	 * adapter, which the cast requires to be a PlaylistAdapter. It then restores the scroll
	 * position that savePlaybackState stored; with nothing stored, both values default to 0 and
	 * the list opens at its first row. A null list skips all of this.
	 */
	void populateList(final ListView desiredList) {
		if (desiredList != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist));
			}
			else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();

				if (listAdapter != null)
					listAdapter.setPlaylist(playlist);
			}

			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

			if (settings != null) {
				// Restore exact offset

				int firstPosition = settings.getInt(LIST_INDEX, 0);
				int positionOffset = settings.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(firstPosition, positionOffset);
			}
		}
	}

	/**
	 * Does nothing unless both the service and the list are non-null.
	 */
	void syncPlaylist(Playlist list) {
		// Carry the audio service's current track and playback state over to
		// the received playlist before handing it to the service.

		if (audioService != null && list != null) {
			Playlist serviceList = audioService.getPlaylist();

			if (serviceList != null) {
				Playlist.trace();

				// When serviceList.sameAs(playlist) holds, the index carry-over is skipped and
				// only the state is copied. Otherwise, a service list that does not match the
				// received one ends the method early and leaves the service unchanged.
				if (!serviceList.sameAs(playlist)) {
					if (!serviceList.matches(list))
						return;

					// The service list's index is trusted only while its item is the same as the
					// service's current item; otherwise the current item is looked up in the new
					// list by item, then by URI. For example, if the service plays index 3 and
					// that item is still current, the new list's index becomes 3. With no current
					// item, index is -1, isValidIndex fails and the list keeps its own index.
					int index = serviceList.getCurrentIndex();

					if (index == -1
							|| !AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem())) {
						AudioItem selectedItem = audioService.getCurrentItem();

						if (selectedItem != null) {
							index = list.indexOf(selectedItem);

							if (index == -1)
								index = list.indexOfUri(selectedItem.getUri());
						}
						else
							index = -1;
					}

					if (list.isValidIndex(index))
						list.setCurrentIndex(index);
				}

				// The playback state is copied whether or not an index was carried over.
				list.setPlaybackState(audioService.getPlaybackState());
			}

			// The list is handed over even when the service held no list before.
			audioService.setPlaylist(list);
			audioService.refresh();
		}
	}

	/**
	 * Sets the mode on the activity's list and on the service's list, which may be separate
	 * objects, and persists the mode's name so that getPlaylistMode returns it from then on. A
	 * null or empty message shows no toast, which is how the options menu calls it.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);

		Playlist currentList = null;

		if (audioService != null)
			currentList = audioService.getPlaylist();

		if (currentList != null)
			currentList.setPlaylistMode(mode);

		SharedPreferences pref = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

		if (pref != null) {
			Editor editor = pref.edit();

			if (editor != null) {
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Sets the mode on the service and the activity's list and persists its name; the control bar
	 * passes a message and gets a toast, while the options menu passes null.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);

		if (playlist != null)
			playlist.setRepeatMode(mode);

		SharedPreferences pref = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

		if (pref != null) {
			Editor editor = pref.edit();

			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Reuses one Toast, created on first use, so each new message replaces the text of the one
	 * already showing instead of queueing another.
	 */
	private void showToast(String message) {
		if (message != null) {
			if (message.length() > 0) {
				if (toast == null)
					toast = Toast.makeText(Radio8995.this, "", Toast.LENGTH_SHORT);

				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * A playing flag counts only while the service plays this activity's playlist, so playback of
	 * another playlist still shows Play. Play and Pause always get opposite visibility, and each
	 * button is looked up lazily.
	 */
	void updatePlayPauseButtons(boolean playing) {
		if (playing)
			playing = isServicePlayingPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (playButton != null) {
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (pauseButton != null) {
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// Whether the audio cache already holds a local copy of the given track.
	boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Makes index current and, only when a service is present, hands it the list and starts its
	 * play action with TRACK_INDEX. The item comes from the adapter, so the adapter must be set; a
	 * null item returns after the index has already changed.
	 */
	private void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);

		boolean isArtItem;
		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item == null)
			return;
		else
			isArtItem = false;

		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setArtItem(isArtItem);

			Intent task = new Intent(audioService.getPlayAction());
			task.setPackage(getPackageName());
			task.putExtra("com.mivorio.dev161394.app211919.extra.TRACK_INDEX", index);

			startService(task);

			// updateNowPlaying sets the title only while this view is null, so clearing it makes
			// the new track's text show.
			trackTitleView = null;

			// If not yet bound, it binds with the same play intent and skips updateNowPlaying.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(task, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				updateNowPlaying();
		}
	}

	void setCurrentTime(String currentTime) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);

		if (currentTimeView != null)
			currentTimeView.setText(currentTime);
	}

	/**
	 * Any type other than the three RingtoneManager types throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	/**
	 * statusText is set before the lookup, so it is kept even when the layout has no track_title
	 * view.
	 */
	void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Asks Radio8995_PlaylistManager to expand a freshly built playlist from the file, title,
	 * description and type resource arrays, then shows the spinner. The reply reaches
	 * Radio8995$PlaylistManagerReceiver, which hides the spinner on PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING error. If the builder returns null, a toast is shown and the current
	 * playlist is shown again.
	 */
	final void expandPlaylist() {
		Intent expandTask = new Intent("com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.action.EXPAND",
				null, Radio8995.this, Radio8995_PlaylistManager.class);

		Playlist newList = new PlaylistBuilder(this).setPath(PLAYLIST_NAME)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();

		if (newList != null) {
			expandTask.putExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.PLAYLIST", newList);

			expandTask.putExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio8995_track_files);
			expandTask.putExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio8995_track_titles);
			expandTask.putExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio8995_track_descriptions);
			expandTask.putExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio8995_track_types);
			expandTask.putExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.FILENAME",
					"Radio8995_playlist.json");
			expandTask.putExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandTask);

			showRefreshProgress();
		}
		else {
			Toast.makeText(Radio8995.this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();

			ListView listView = getListView();

			if (listView != null)
				populateList(listView);
		}
	}

	/**
	 * Tries the stored mode first, then the activity's list, then the service, then SEQUENTIAL; a
	 * stored "SHUFFLE" wins over a sequential playlist. A stored name that is not a PlaylistMode
	 * constant makes valueOf throw.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getString(PLAYLIST_MODE, null);
		PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;

		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}

		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset so that populateList can restore the exact
	 * scroll: row 7 scrolled 20 px up stores 7 and -20. An empty list stores offset 0, and
	 * playback state and index are stored only when a playlist exists.
	 */
	private void savePlaybackState() {
		int first;
		int top = 0;

		first = getListView().getFirstVisiblePosition();

		View v = getListView().getChildAt(0);

		if (v == null)
			top = 0;
		else
			top = v.getTop();

		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

		if (settings != null) {
			Editor editor = settings.edit();

			if (editor != null) {
				editor.putInt(LIST_INDEX, first);
				editor.putInt(LIST_TOP, top);

				if (playlist != null) {
					PlaybackState state = playlist.getPlaybackState();
					String state_string = state.name();
					int track = playlist.getCurrentIndex();
					editor.putString(PLAYER_STATE, state_string);
					editor.putInt(CURRENT_TRACK, track);
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when a service is set and this activity's playlist matches the service's; most
	 * controls and broadcasts check this before acting.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean playingPlaylist;

		if (audioService != null) {
			playingPlaylist = playlist != null && playlist.matches(audioService.getPlaylist());
		}
		else
			playingPlaylist = false;

		return playingPlaylist;
	}

	/**
	 * A service with a current track supplies its now playing text, skipped if it equals no_track,
	 * plus the shared URI; otherwise the playlist's current item goes through buildNowPlayingText.
	 * Empty text falls back to listening_to plus the app name. The service branch applies even
	 * when its track belongs to another playlist.
	 */
	private Intent createShareIntent() {
		String text = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();

			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				text = getString(R.string.listening_to) + " " + title;

			AudioItem item = audioService.getCurrentItem();

			if (item != null && item.isUriShared()) {
				if (text.length() > 0)
					text += " ";

				text += item.getUri();
			}
		}
		else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();

				if (audioItem != null)
					text = buildNowPlayingText(audioItem);
			}
		}

		if (text.length() == 0) {
			String appName = ActionBarHelper.getAppName(Radio8995.this, themeId);
			text = getString(R.string.listening_to);
			text += " " + appName;
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Cancels any pending hide and clears scheduled so the next scheduleHide posts again. It does
	 * nothing while currentTimeView has not been looked up, because this method does not look the
	 * view up.
	 */
	void showCurrentTimeView() {
		if (hideDelayer != null && currentTimeView != null) {
			ProgressHider hider = hideDelayer;
			hider.handler.removeCallbacks(hider.task);
			hider.scheduled = false;
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * progressWhenReady is also saved in the Bundle, so a spinner requested before the menu exists
	 * survives a restart.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			// We're ready to go
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			// We want to show the progress as soon as we can
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		// We want to make sure that we don't turn the progress item on later
		// when we restart.
		if (refreshItem != null)
			refreshItem.setActionView(null);

		progressWhenReady = false;
	}

	void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null)
			seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	/**
	 * Does nothing unless the service plays this playlist. The title is set only while
	 * trackTitleView is null, as after playTrack or onStop. A position of -1, or no current track,
	 * shows 0:00; during playback timeUpdater is posted one second ahead.
	 */
	final void updateNowPlaying() {
		AudioService service = this.audioService;

		if (service != null && isServicePlayingPlaylist()) {
			if (service.hasCurrentTrack()) {
				if (trackTitleView == null)
					setTrackTitle(service.getNowPlayingText());

				int position = service.getPosition();

				if (position != -1)
					setCurrentTime(TimeFormatter.format(position));
				else
					setCurrentTime("0:00");

				if (service.isPlaying() && currentTimeView != null)
					currentTimeView.postDelayed(timeUpdater, 1000);
			}
			else
				setCurrentTime("0:00");

			updatePlayPauseButtons(service.isPlaying());
		}
	}

	/**
	 * Writes to Radio8995_playlist.json, the same file the load and expand requests name; the
	 * receiver does nothing on PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent saveTask = new Intent("com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.action.SAVE", null,
				this, Radio8995_PlaylistManager.class);
		saveTask.putExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.FILENAME", "Radio8995_playlist.json");
		saveTask.putExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.PLAYLIST", playlist);

		startService(saveTask);
	}

	/**
	 * Posts the hide task after the helper's delay only if none is pending; showCurrentTimeView
	 * clears the flag again.
	 */
	void scheduleHide() {
		if (hideDelayer != null) {
			ProgressHider hider = hideDelayer;

			if (!hider.scheduled) {
				hider.handler.postDelayed(hider.task, hider.delay);
				hider.scheduled = true;
			}
		}
	}

	/**
	 * Each call starts a new task and keeps it so that onStop can cancel it.
	 */
	final void refreshCacheState() {
		cacheRefreshTask = new CacheRefreshTask();
		cacheRefreshTask.activity = this;
		cacheRefreshTask.execute();
	}

	/**
	 * removeDialog discards the managed dialog, so the next showDialog with this id builds it
	 * again through onCreateDialog.
	 */
	final void dismissTrackInfo() {
		removeDialog(TRACK_INFO_DIALOG_ID);
	}

	final void dismissProgressDialog() {
		removeDialog(TRACK_INFO_PREPARE_DIALOG_ID);
	}

	// A showing track info dialog is filled again by onPrepareDialog.
	final void fillTrackInfoDialog() {
		if (showingTrackInfo)
			showDialog(TRACK_INFO_DIALOG_ID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Play hands the list to the service and starts playback at the current index (0 without a
	 * playlist) with player type 3; Pause and Stop start the matching service actions.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent task = new Intent(audioService.getPlayAction());
					task.setPackage(getPackageName());
					task.putExtra("com.mivorio.dev161394.app211919.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					task.putExtra("com.mivorio.dev161394.app211919.extra.PLAYER_TYPE", 3);

					startService(task);
					Analytics.trackGoogleEvent("Radio", "Play", "Radio8995");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent task = new Intent(audioService.getPauseAction());
					task.setPackage(getPackageName());
					startService(task);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent task = new Intent(audioService.getStopAction());
					task.setPackage(getPackageName());
					startService(task);
				}
			}
			else if (id == R.id.prev) {
				// While the service plays this playlist, it handles previous and next; otherwise
				// only the playlist cursor moves and the list redraws, without starting playback.
				if (isServicePlayingPlaylist()) {
					Intent task = new Intent(audioService.getRewindAction());
					task.setPackage(getPackageName());
					startService(task);
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(Radio8995.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
				}
			}
			else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent task = new Intent(audioService.getSkipAction());
					task.setPackage(getPackageName());
					startService(task);
				}
				else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(Radio8995.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();

				if (mode == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; without a playlist it
				// reads as OFF, so a tap stores ONE_TRACK on the service and in preferences.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				}
			}
		}
	}

	/**
	 * The item id is the row position, and adding listOffset gives the playlist index. An id of -1
	 * and unknown groups go to the superclass; every listed group reports the item as handled even
	 * if it did nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int index = item.getItemId();

		if (index != -1) {
			index += listOffset;
			handled = true;

			switch (item.getGroupId()) {
			case RINGTONE_MENU_ID:
				// The enabled flags are checked again here, so a disabled action does nothing even
				// if its item is present.
				if (ringtoneEnabled)
					setRingtoneFromTrack(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case NOTIFICATION_MENU_ID:
				if (notificationEnabled)
					setRingtoneFromTrack(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case ALARM_MENU_ID:
				if (alarmEnabled)
					setRingtoneFromTrack(index, RingtoneManager.TYPE_ALARM);
				break;
			case SHARE_MENU_ID:
				// Shares the chosen row's item, not the playing one; empty text falls back to
				// listening_to plus the app name.
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null) {
							String text = buildNowPlayingText(audioItem);

							if (text.length() == 0) {
								String appName = ActionBarHelper.getAppName(Radio8995.this, themeId);
								text = getString(R.string.listening_to);
								text += " " + appName;
							}

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
						}
						else {
							Toast.makeText(Radio8995.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(Radio8995.this,
								R.string.error_no_attached_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null)
						startActivity(intent);
				}
				break;
			case TRACK_INFO_MENU_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null) {
						audioItem.getType().isLiveStream();

						// Keep the selected item while its track info is
						// being loaded.
						trackInfoItem = audioItem;

						// onPrepareDialog for this id starts the loader for trackInfoItem.
						showDialog(TRACK_INFO_PREPARE_DIALOG_ID);
					}
				}
				break;
			// Groups 11 and 12 download non-live, downloadable items through the bound cache
			// service or else a DOWNLOAD intent; they differ only in the last argument and the
			// AUTOPLAY extra, true for 11 and false for 12.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, true);
						else {
							Intent task = new Intent("com.mivorio.dev161394.app211919.AudioCache.action.DOWNLOAD");
							task.setPackage(getPackageName());
							task.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI", audioItem.getUri());
							task.putExtra("com.mivorio.dev161394.app211919.extra.AUTOPLAY", true);
							startService(task);
						}

						Analytics.trackGoogleEvent("Radio", "Play", "Radio8995");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, false);
						else {
							Intent task = new Intent("com.mivorio.dev161394.app211919.AudioCache.action.DOWNLOAD");
							task.setPackage(getPackageName());
							task.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI", audioItem.getUri());
							task.putExtra("com.mivorio.dev161394.app211919.extra.AUTOPLAY", false);
							startService(task);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.getUri());
				}
				break;
			case 14:
				playTrack(index);
				Analytics.trackGoogleEvent("Radio", "Play", "Radio8995");
				break;
			case 15:
				playTrack(index);
				Analytics.trackGoogleEvent("Radio", "Play", "Radio8995");
				break;
			case 16:
				// Pause and stop act only when the service plays this playlist and the chosen row
				// is its current track.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setArtItem(false);
					startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setArtItem(false);
					startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;

					// For the current track the player is released before its cached copy is
					// deleted; other tracks are deleted only while the cache service is bound. The
					// list redraws only if one of these branches ran.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setArtItem(false);
						audioService.releasePlayer();

						if (audioCacheService != null)
							audioCacheService.deleteItem(playlist.getItem(index).getUri());

						changed = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.deleteItem(playlist.getItem(index).getUri());
						changed = true;
					}

					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null) {
						// Without the bound cache service, the deletion goes through a DELETE
						// intent.
						if (audioCacheService != null)
							audioCacheService.deleteItem(audioItem.getUri());
						else {
							Intent task = new Intent("com.mivorio.dev161394.app211919.AudioCache.action.DELETE");
							task.setPackage(getPackageName());
							task.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI", audioItem.getUri());
							startService(task);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}

		}
		else
			handled = super.onContextItemSelected(item);

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Add in the audio player controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null) {
			// Inflates radio_controls with no replacement id; if inflation yields nothing, the
			// stub is hidden.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);

			View inflated = stub.inflate();

			if (inflated == null)
				stub.setVisibility(View.GONE);
		}

		// Make sure to capture the UI widgets from the template
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);

		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// Start the analytics session
		Analytics.startSession(this);

		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.setupTheme(actionBar, themeId);
		}

		ListView desiredList = getListView();

		registerForContextMenu(desiredList);

		View view = findViewById(R.id.background_frosting);

		if (view != null)
			view.setBackgroundColor(0x7F333333);

		boolean dialogIsShowing = false;

		// A showing info dialog, or an item whose info was being fetched, counts as a showing
		// dialog for the load below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);

			if (showingTrackInfo)
				dialogIsShowing = true;

			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);

			if (trackInfoItem != null)
				dialogIsShowing = true;

			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT);

			if (statusText != null)
				setTrackTitle(statusText);

			progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		// If the manager is not already loading, an expandable playlist is requested by a LOAD
		// intent answered through Radio8995$PlaylistManagerReceiver, and a non-expandable one is
		// built and shown at once.
		boolean isLoading = Radio8995_PlaylistManager.isLoading(this);

		if (!isLoading) {
			playlistExpandable = Playlist.isExpandable(this);

			if (playlistExpandable) {
				needRefreshAction = true;
				final long MAX_CACHE_AGE = dialogIsShowing ? 0L : ONE_DAY;

				Intent loadTask = new Intent("com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.action.LOAD",
						null, this, Radio8995_PlaylistManager.class);
				loadTask.putExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.FILENAME",
						"Radio8995_playlist.json");
				loadTask.putExtra("com.mivorio.dev161394.app211919.PlaylistManager.extra.MAX_AGE_MILLISECS",
						MAX_CACHE_AGE);

				startService(loadTask);
			}
			else {
				playlist = new PlaylistBuilder(this).setPath(PLAYLIST_NAME)
						.setActivity(this)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName())
						.build();

				populateList(desiredList);
			}
		}
		else {
			// A load already running is not restarted. The flags are recomputed only without a
			// Bundle, since the Bundle restored them, and the spinner is requested again while the
			// manager expands.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this);
				needRefreshAction = playlistExpandable;
			}

			boolean isExpanding = Radio8995_PlaylistManager.isExpanding(this);

			if (isExpanding)
				showRefreshProgress();
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivitySetup.apply(this);
	}

	/**
	 * Adds items only for a valid playlist index, each with the row position as its id, so
	 * onContextItemSelected adds listOffset back. Track info appears only when the item exists,
	 * and the other items follow their enabled flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO_MENU_ID, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneEnabled)
				menu.add(RINGTONE_MENU_ID, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(NOTIFICATION_MENU_ID,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(ALARM_MENU_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(SHARE_MENU_ID, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Progress dialog cancels go to CancelTaskListener; the info view is kept in trackInfoView so
	 * onPrepareDialog and onSaveInstanceState can reach its fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case ALARM_DIALOG_ID:
			dialog = DialogHelper.createDialog(this);
			break;
		case TRACK_INFO_PREPARE_DIALOG_ID:
			ProgressDialog prepDialog = new ProgressDialog(this);
			prepDialog.setMessage(getString(R.string.getting_track_info));
			prepDialog.setIndeterminate(true);
			prepDialog.setOnCancelListener(new CancelTaskListener(this));
			dialog = prepDialog;
			break;
		case TRACK_INFO_DIALOG_ID:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok, new DismissFlagClickListener(this))
					.setOnCancelListener(new DismissFlagCancelListener(this));

			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Share stays only while shareActionVisible is set, with its provider fed from
	 * createShareIntent. Refresh stays only when needRefreshAction holds, and a spinner requested
	 * before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();

		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		}
		else
			menu.removeItem(R.id.share);

		ActionBarHelper.addMenuItems(menuInflater, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			if (progressWhenReady)
				showRefreshProgress();
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info loader and drops the service, the pending item and the album art
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * A negative playlist index is not played, but the click still reaches the superclass.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;

		if (index >= 0) {
			playTrack(index);
			Analytics.trackGoogleEvent("Radio", "Play", "Radio8995");
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll position first so populateList can restore it after expanding.
	 * Shuffle items leave stopProcessing false, so ActionBarHelper and the superclass see them
	 * too; repeat items count as handled only with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean stopProcessing = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent task = new Intent(audioService.getStopAction());
				task.setPackage(getPackageName());
				startService(task);
			}

			stopProcessing = true;
			break;
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			stopProcessing = true;
			Analytics.trackGoogleEvent("Radio", "Refresh", "Radio8995");
			Analytics.trackAnalyticsEvent("Radio", "Refresh", null);
			break;
		case R.id.share:
			startActivity(createShareIntent());
			stopProcessing = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				stopProcessing = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				stopProcessing = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				stopProcessing = true;
			}
			break;
		// Converts the service's current playlist index to a row by subtracting listOffset; the
		// inner break skips the toast, which shows whenever this is not possible.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;

				if (isServicePlayingPlaylist() && service.hasCurrentTrack()) {
					setSelection(playlist.indexOf(service.getCurrentItem()) - listOffset);
					stopProcessing = true;
					break;
				}
			}

			Toast.makeText(Radio8995.this,
					R.string.no_current_track_available,
					Toast.LENGTH_LONG).show();

			stopProcessing = true;
			break;
		}

		if (!stopProcessing)
			stopProcessing = ActionBarHelper.handleMenuItem(Radio8995.this, item)
					|| super.onOptionsItemSelected(item);

		return stopProcessing;
	}

	@Override
	protected void onPause() {
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * In the info dialog, artist, album, year, shoutcast and description each have a heading, a
	 * line and a text view, all shown or all hidden depending on whether the value is non-empty;
	 * the title alone falls back to no_title.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		TextView contentView;

		if (id == TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				contentView = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (contentView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						contentView.setText(trackInfoTitle);
					else
						contentView.setText(getString(R.string.no_title));
				}

				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				contentView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (contentView != null) {
						contentView.setText(trackInfoArtist);
						contentView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null)
						header.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (contentView != null)
						contentView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				contentView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (contentView != null) {
						contentView.setText(trackInfoAlbum);
						contentView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null)
						header.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (contentView != null)
						contentView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				contentView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (contentView != null) {
						contentView.setText(trackInfoYear);
						contentView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null)
						header.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (contentView != null)
						contentView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				contentView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (contentView != null) {
						contentView.setText(trackInfoShoutcast);
						contentView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null)
						header.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (contentView != null)
						contentView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				contentView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (contentView != null) {
						contentView.setText(trackInfoDescription);
						contentView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						// The runnable goes onto the scroll view's queue, so it runs after this
						// method returns and the new text is set.
						if (scrollView != null)
							scrollView.post(new ScrollToRunnable(this, scrollView));
					}
				}
				else {
					if (header != null)
						header.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (contentView != null)
						contentView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == TRACK_INFO_PREPARE_DIALOG_ID) {
			// Live streams go to TrackInfoDownloader by URI, assets are opened through the
			// AssetManager for ArtworkLoader, and other files go to TrackInfoLoader. A null item
			// gets a toast and an analytics event instead.
			if (trackInfoItem != null) {
				if (trackInfoItem.getType().isLiveStream()) {
					AudioItem item = trackInfoItem;

					TrackInfoCallback netCallback = new TrackInfoCallback(this, item);
					TrackInfoDownloader infoLoader = new TrackInfoDownloader(netCallback);
					trackInfoTask = infoLoader;
					infoLoader.execute(new String[] { item.getUri() });
				}
				else {
					AudioItem item = trackInfoItem;
					MetadataCallback fileCallback = new MetadataCallback(this, item);

					if (item.isAsset()) {
						ArtworkLoader artLoader = new ArtworkLoader(fileCallback);
						trackInfoTask = artLoader;
						AssetFileDescriptor descriptor;

						try {
							String fileName = item.getUri();
							// A folder "music" and URI "a.mp3" open "music/a.mp3"; without a
							// folder the URI is used as is.
							String assetFolder = playlist != null ? playlist.getFolder() : null;

							if (assetFolder != null && !"".equals(assetFolder))
								fileName = assetFolder + "/" + fileName;

							descriptor = this.getAssets().openFd(fileName);
							artLoader.execute(new AssetFileDescriptor[] { descriptor });
						}
						catch (IOException e) {
							e.printStackTrace();
							// On a failed open, the task and item are cleared so nothing stays
							// pending, and the error is posted through the handler.
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null)
								handler.post(new TrackInfoErrorRunnable(this, item));
						}
					}
					else {
						TrackInfoLoader loader = new TrackInfoLoader(fileCallback);
						trackInfoTask = loader;
						loader.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				if (handler != null)
					handler.post(new UnavailableTrackToast(this));

				Analytics.trackAnalyticsEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == ALARM_DIALOG_ID)
			DialogHelper.prepareDialog(dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The scroll offset is stored only while the info dialog shows and its view exists; otherwise
	 * onCreate restores 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (trackInfoItem != null)
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);

		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service unless a bind is done or pending, and registers each receiver only
	 * while its field is null, since onStop nulls them. It binds the cache service on every start
	 * and then refreshes the now playing display.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		SessionTracker.track(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

		sourceType = PodcastPreferences.getSourceType(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent service = new Intent("com.mivorio.dev161394.app211919.audio.action.START");
			service.setPackage(getPackageName());
			service.putExtra("com.mivorio.dev161394.app211919.extra.PLAYER_TYPE", 3);
			bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev161394.app211919.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev161394.app211919.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev161394.app211919.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev161394.app211919.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev161394.app211919.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Radio8995$AudioServiceReceiver(this);

			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev161394.app211919.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev161394.app211919.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio8995$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio8995$PlaylistManagerReceiver(this);

			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		// Paired with the unconditional unbindService in onStop.
		bindService(new Intent("com.mivorio.dev161394.app211919.AudioCache.action.START").setPackage(getPackageName()),
				cacheConnection, Context.BIND_AUTO_CREATE);

		updateNowPlaying();

		Analytics.startActivity(this, "Radio");
	}

	/**
	 * Reverses onStart: it saves an expandable playlist unless the manager is already saving,
	 * cancels the cache task, unbinds both services and unregisters the receivers. The cached
	 * title view and seek bar are cleared, so they are looked up again and the next
	 * updateNowPlaying sets the title.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio8995_PlaylistManager.isSaving(this))
			savePlaylist();

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		unbindService(cacheConnection);

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		Analytics.stopActivity(this);
	}
}
