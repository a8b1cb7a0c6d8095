/*
 * Opens the app the way the launcher does and prints each screen as text. launch() resolves the
 * MAIN/LAUNCHER intent to an activity and opens it. It then optionally clicks the dashboard item
 * whose text contains the tap property and opens the activity that click started. open() builds
 * each activity from its intent's class name, and texts() walks the visible view tree to print
 * every non-empty label.
 */
package com.mivorio.dev161394.app211919;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, from the manifest's MAIN/LAUNCHER intent, and prints what the
 * screen shows. With -Dtap=<title> it taps that item on the dashboard and prints the screen it opens.
 * Run: mvn -q test -Dtest=Start [-Dtap=Radio]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() throws Exception {
		TestHost.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// The first matching activity is taken as the dashboard.
		Activity dashboard = open(launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
		String tap = System.getProperty("tap");
		if (tap != null && !tap.isEmpty()) {
			AdapterView<?> grid = (AdapterView<?>) dashboard.findViewById(R.id.gridview);
			// Only the grid children currently laid out are searched. A title that matches nothing
			// prints a notice instead of failing.
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (texts(grid.getChildAt(i)).contains(tap)) {
					grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
					open(shadowOf(dashboard).getNextStartedActivity());
					return;
				}
			}
			System.out.println("No item \"" + tap + "\" on the dashboard.");
		}
	}

	private static Activity open(Intent intent) throws Exception {
		// The class is loaded by name from the intent's component, so any activity named in an
		// intent can be opened.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		TestHost.idle();
		System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
		System.out.println(texts(activity.getWindow().getDecorView()));
		return activity;
	}

	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A hidden view returns before its children are visited, so nothing inside a hidden group
		// is printed.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}
}
