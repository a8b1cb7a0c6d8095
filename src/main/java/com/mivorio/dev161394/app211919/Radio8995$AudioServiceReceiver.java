/*
 * Passes audio service broadcasts into the Radio8995 activity's views. Every action is ignored
 * unless isServicePlayingPlaylist() holds, so playback of another playlist leaves this screen
 * untouched. State changes set the buttons, seek bar, time view and title and then redraw the
 * list; position changes move the seek bar and time text; text changes and errors set the title.
 * The receiver reads and writes the activity's package-visible fields directly.
 */
package com.mivorio.dev161394.app211919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio8995$AudioServiceReceiver extends BroadcastReceiver {
	final Radio8995 activity;

	public Radio8995$AudioServiceReceiver(Radio8995 parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev161394.app211919.broadcast.STATE_CHANGED".equals(action)) {
				String state_string = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.STATE");
				// The STATE extra must name a PlaybackState constant; a missing or unknown name
				// makes valueOf throw.
				PlaybackState state = PlaybackState.valueOf(state_string);

				switch (state) {
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTimeView();

					// Stopping clears the title unless it already shows the no_track placeholder.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");

					break;
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());

					activity.updatePlayPauseButtons(true);
					activity.showCurrentTimeView();

					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);

					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTimeView();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.scheduleHide();
					break;
				}

				// Each state change ends with a list redraw, including states the switch does not
				// handle.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev161394.app211919.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra defaults to 0, shown as the start; both branches
					// set the time text, and only this one also moves the bar.
					int position = intent.getIntExtra("com.mivorio.dev161394.app211919.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("com.mivorio.dev161394.app211919.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev161394.app211919.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.NOW_PLAYING_TEXT");

				// A missing or empty title shows no_track; a real title is blanked while the
				// service is stopped, unless the placeholder is already showing.
				if (title != null && title.length() != 0) {
					// Once playback has stopped the title stays cleared.
					if (activity.audioService != null
							&& activity.audioService.getPlaybackState() == PlaybackState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity
							.getString(R.string.no_track))) {
						title = "";
					}
				}
				else
					title = activity.getString(R.string.no_track);

				activity.setTrackTitle(title);
			}
			else if ("com.mivorio.dev161394.app211919.broadcast.TRACK_CHANGED".equals(action)) {}
			else if ("com.mivorio.dev161394.app211919.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.ERROR_MESSAGE");

				if (message != null)
					activity.setTrackTitle(message);
			}
		}
	}
}
