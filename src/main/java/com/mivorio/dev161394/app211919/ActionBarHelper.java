package com.mivorio.dev161394.app211919;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar parts every screen shares: the app's name and theme, and the shared menu items.
 */
final class ActionBarHelper {
	static String getAppName(Context context, int themeId) {
		return context.getString(R.string.app_name);
	}

	static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}

	static void setHomeEnabled(ActionBar actionBar, boolean enabled) {
		actionBar.setHomeButtonEnabled(enabled);
	}

	// The app has one theme, the manifest's, and the action bar already wears it.
	static void setupTheme(ActionBar actionBar, int themeId) {
	}

	static void refreshTheme(ActionBar actionBar, int themeId) {
	}

	static void addMenuItems(MenuInflater menuInflater, Menu menu) {
		menuInflater.inflate(R.menu.shared_menu, menu);
	}

	static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() != R.id.menu_settings)
			return false;
		activity.startActivity(new Intent(activity, SettingsActivity.class));
		return true;
	}
}
