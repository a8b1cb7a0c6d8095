/*
 * Robolectric tests for the launcher screen. They find the activity the manifest marks as the
 * launcher, start it and check its grid of screens. One test reads the tile titles and taps the
 * first tile. The other sets the screen width through resource qualifiers and checks the column
 * count the grid chooses.
 */
package com.mivorio.dev161394.app211919;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	private static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolving the launcher intent makes the test follow the manifest instead of naming a
		// class.
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main)
				.setup().visible().get();
		// Runs queued main-thread work so the grid has laid out its children before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void launcherListsTheScreensAndATapOpensOne() throws Exception {
		Activity dashboard = launch();
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++)
			titles.add(((TextView) grid.getChildAt(i)).getText().toString());
		// The tiles must appear in this order, which makes index 0 the Radio tile.
		assertEquals(Arrays.asList("Radio", "News", "Podcasts", "Videos"), titles);

		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		assertEquals(Radio8995.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void columnCountFollowsTheGridWidth() throws Exception {
		// Pairs of width in dp and expected column count: 1000 dp gives two columns and one dp
		// more gives three, which pins the switch point.
		int[][] widthColumns = { { 1000, 2 }, { 1001, 3 } };
		for (int[] wc : widthColumns) {
			RuntimeEnvironment.setQualifiers("w" + wc[0] + "dp-h800dp-mdpi");
			GridView grid = (GridView) launch().findViewById(R.id.gridview);
			// At mdpi one dp is one pixel, so the grid's pixel width equals the qualifier width.
			assertEquals(wc[0], grid.getWidth());
			assertEquals(wc[1], grid.getNumColumns());
		}
	}
}
