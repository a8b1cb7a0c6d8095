/*
 * Each feed screen passes its URL resource, click action and media flag to the constructor and
 * sets refreshListener and longClickListener. On create, the activity finds or adds the channel
 * row for the URL and shows that channel's entries through RssEntryAdapter. It asks RssService to
 * fetch the feed when the list is empty. Taps and the long-press menu end in act, and the refresh
 * menu item goes to refreshListener.
 */
package com.mivorio.dev161394.app211919;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The part the feed screens share: one feed (a string resource with its URL) as a list of its
 * stored entries, newest first. Refresh has RssService fetch the feed; a tap acts on the entry by
 * the screen's click action (case 1 show the content, 2 open the link in the app, 3 in the
 * browser); a long press offers the three.
 */
abstract class RssListActivity extends SherlockListActivity {
	private final int urlId;
	private final int clickAction;
	private final boolean mediaSupport;
	/**
	 * Assigned in the subclass constructor, which runs before onCreate and the menu use them.
	 */
	RefreshListener refreshListener;
	AdapterView.OnItemLongClickListener longClickListener;
	/**
	 * Stays -1 until onCreate resolves the channel row.
	 */
	private long channelId = -1;
	private String url;

	RssListActivity(int urlId, int clickAction, boolean mediaSupport) {
		this.urlId = urlId;
		this.clickAction = clickAction;
		this.mediaSupport = mediaSupport;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_list);
		url = getString(urlId);

		// The channel is keyed by its feed URL in link: the first visit inserts it with the screen
		// title, and later visits reuse its id.
		Cursor cursor = getContentResolver().query(ChannelsColumns.CONTENT_URI, new String[]{"_id"}, "link=?", new String[]{url}, null);
		if (cursor.moveToFirst()) {
			channelId = cursor.getLong(0);
		} else {
			ContentValues values = new ContentValues();
			values.put("title", getTitle().toString());
			values.put("link", url);
			// parseId reads the new row id from the URI that insert returns.
			channelId = ContentUris.parseId(getContentResolver().insert(ChannelsColumns.CONTENT_URI, values));
		}
		cursor.close();

		// Only this channel's entries are loaded, newest pubdate first. act reads title, link,
		// content and description from this projection, so those columns must stay in it.
		cursor = getContentResolver().query(EntriesColumns.ENTRIES_LIST_URI,
				new String[]{"_id", "title", "summary", "description", "link", "content", "pubdate", "thumb"},
				"channel_id=?", new String[]{String.valueOf(channelId)}, "pubdate DESC");
		// startManagingCursor ties the cursor's deactivate, requery and close to the activity
		// lifecycle.
		startManagingCursor(cursor);
		ListView listView = getListView();
		// mediaSupport chooses between the two RssEntryAdapter constructors.
		setListAdapter(mediaSupport ? new RssEntryAdapter(this, cursor, listView, (byte) 1) : new RssEntryAdapter(this, cursor, listView));
		listView.setOnItemLongClickListener(longClickListener);
		ActivitySetup.apply(this);
		// Not forced: the service starts only when no entries are stored yet.
		refresh(false);
	}

	/** Fetches the feed when asked to, or when nothing of it is stored yet. */
	public void refresh(boolean force) {
		// The adapter holds the cursor loaded in onCreate, so a channel that already has stored
		// entries is not fetched again on open.
		if (force || getListAdapter().isEmpty()) {
			Intent intent = new Intent(this, RssService.class);
			intent.putExtra("CHANNEL_ID", channelId);
			intent.putExtra("URL", url);
			intent.putExtra("MEDIA_SUPPORT", mediaSupport);
			startService(intent);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// clickAction is 1, 2 or 3 as act defines them; any other value does nothing.
		act(clickAction, position);
	}

	public void showItemMenu(final int position) {
		// The labels are in act's order, so item which maps to action which + 1: the first item
		// shows the content.
		String[] actions = {getString(R.string.rss_show_content), getString(R.string.rss_open_in_app), getString(R.string.rss_open_in_browser)};
		new AlertDialog.Builder(this).setItems(actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				act(which + 1, position);
			}
		}).show();
	}

	private void act(int action, int position) {
		// The adapter's item is its cursor moved to position, so the columns come from the
		// onCreate projection.
		Cursor cursor = (Cursor) getListAdapter().getItem(position);
		String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
		switch (action) {
		case 1:
			// Null or empty content falls back to the description.
			if (content == null || content.length() == 0) {
				content = cursor.getString(cursor.getColumnIndexOrThrow("description"));
			}
			new AlertDialog.Builder(this).setTitle(title).setMessage(Html.fromHtml(content, RssEntryAdapter.imageGetter, null))
					.setPositiveButton(android.R.string.ok, null).show();
			break;
		case 2:
			// The link loads in a WebView shown inside a dialog, so the user stays on this screen.
			WebView webView = new WebView(this);
			webView.loadUrl(link);
			new AlertDialog.Builder(this).setTitle(title).setView(webView).setPositiveButton(android.R.string.ok, null).show();
			break;
		case 3:
			// startActivity throws ActivityNotFoundException when nothing can handle the link.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.rss_options_menu, menu);
		ActionBarHelper.addMenuItems(menuInflater, menu);
		// rss_options_menu supplies the refresh item handled below, and ActionBarHelper adds the
		// shared items.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			// The subclass's listener decides what a refresh does.
			refreshListener.onRefresh();
			return true;
		}
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
}
