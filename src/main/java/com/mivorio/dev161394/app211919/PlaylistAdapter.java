/*
 * Adapts a Playlist to a ListView: one single-line text row per track, with positions used as ids.
 * setPlaylist swaps the source and refreshes the list.
 */
package com.mivorio.dev161394.app211919;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The playlist's tracks as list rows: each row shows the title, the current track marked.
 */
public final class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist) {
		inflater = LayoutInflater.from(context);
		this.playlist = playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist gives zero rows, so the list asks for no items or views while none is
		// set.
		return playlist != null ? playlist.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows come from this adapter's own simple_list_item_1 inflation, so the TextView
		// cast holds.
		TextView row = (TextView) (convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
		String title = playlist.getItem(position).getTitle();
		// The current track gets a marker prefix; because rows are recycled, the text is set again
		// for every position.
		row.setText(playlist.isCurrentIndex(position) ? "\u25B6 " + title : title);
		return row;
	}
}
