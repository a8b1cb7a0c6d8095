/*
 * Shows one grid cell per screen, labelled from the string resources in TITLES, and starts the
 * activity class at the same index in SCREENS when a cell is tapped. ActionBarHelper supplies the
 * shared menu items and gets the first chance to handle a selection.
 */
package com.mivorio.dev161394.app211919;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The launcher, where the analytics session starts: a grid of the app's screens. A tap opens the
 * screen.
 */
public final class MivorioDashboardActivity extends SherlockActivity implements AdapterView.OnItemClickListener {
	/**
	 * SCREENS and TITLES are parallel: index i labels and opens the same screen, so both must
	 * change together and keep the same length.
	 */
	static final Class<?>[] SCREENS = { Radio8995.class, Rss26363.class, Rss26364.class, Rss26365.class };
	static final int[] TITLES = { R.string.radio_title, R.string.rss26363_title, R.string.rss26364_title, R.string.rss26365_title };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		Analytics.startSession(this);

		// Titles are resolved once here because ArrayAdapter takes plain strings; their order
		// follows TITLES, so a grid position equals an array index.
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++)
			titles[i] = getString(TITLES[i]);

		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.dashboard_item, titles));
		grid.setOnItemClickListener(this);
		grid.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnCountLayoutListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position indexes SCREENS directly, so position 1 opens Rss26363.
		startActivity(new Intent(this, SCREENS[position]));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items that ActionBarHelper does not handle fall through to the default handling.
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
}
