/*
 * Robolectric tests that start the radio, settings and launcher screens. They check the recorded
 * analytics hits, the ENABLE_ANALYTICS preference and the opt-out flag. setUp clears the static
 * state that persists between tests and empties the hit list, so each test counts only its own
 * hits. startRadio and open build an activity and let TestHost run pending work. tapBox toggles
 * the first preference row, and optedOut reads the flag back through a callback.
 */
package com.mivorio.dev161394.app211919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.google.analytics.tracking.android.ap;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Analytics and the ad slot on their stand-ins, as the radio screen drives them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAdsTest {
	/**
	 * Suffix that every event hit carries in these runs; the test matches it exactly after the
	 * event text.
	 */
	private static final String LABEL = "/com.mivorio.dev161394.app211919/null";
	private final Application app = RuntimeEnvironment.getApplication();
	private List<String> hits;

	@Before
	public void setUp() {
		TestHost.start();
		// The app starts afresh: no analytics service, and no screen has started the tracker yet.
		ReflectionHelpers.setStaticField(ap.class, "instance", null);
		// ReflectionHelpers sets these fields by name, so they must match AnalyticsTracker's field
		// names exactly.
		for (String field : new String[] { "context", "analyticsInstance", "tracker" })
			ReflectionHelpers.setField(AnalyticsTracker.getInstance(), field, null);
		// Emptied so the assertions see only the hits the test itself causes.
		hits = ap.a(app).a("UA-XXXXXXXX-X").hits;
		hits.clear();
	}

	private Radio8995 startRadio() {
		Radio8995 radio = Robolectric.buildActivity(Radio8995.class).setup().visible().get();
		TestHost.idle();
		return radio;
	}

	private boolean optedOut() {
		boolean[] state = new boolean[1];
		// The one-element array lets the lambda write a result. state[0] is read right after the
		// call, so only a callback that runs before the call returns counts; otherwise the method
		// reports false.
		ap.a(app).a(optedOut -> state[0] = optedOut);
		return state[0];
	}

	private static SettingsActivity open(Intent intent) {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
		TestHost.idle();
		return settings;
	}

	private static CheckBoxPreference tapBox(SettingsActivity settings) {
		ListView list = settings.getListView();
		// Row 0 must be the ENABLE_ANALYTICS box, or the returned preference would not be the one
		// just toggled.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		return (CheckBoxPreference) settings.findPreference("ENABLE_ANALYTICS");
	}

	@Test
	public void radioScreenAndRefreshAreTracked() {
		Radio8995 radio = startRadio();
		assertTrue(hits.contains("screen Radio"));
		// Refresh is clicked after the screen hit has been checked, so the event must come from
		// the menu item. Idling lets queued work record the event.
		shadowOf(radio).clickMenuItem(R.id.refresh);
		TestHost.idle();
		assertTrue(hits.toString(), hits.contains("event Radio/Refresh" + LABEL));
	}

	@Test
	public void optOutRoundTripThroughThePreferencesScreen() {
		Radio8995 radio = startRadio();
		shadowOf(radio).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(radio).getNextStartedActivity();
		SettingsActivity settings = open(intent);
		assertTrue(((CheckBoxPreference) settings.findPreference("ENABLE_ANALYTICS")).isChecked());

		// Unchecking the box must clear it and also set the opt-out flag.
		assertFalse(tapBox(settings).isChecked());
		assertTrue(optedOut());

		// A stale stored flag: the opt-in callback brings box and preference back in step on opening.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// commit writes synchronously, so the reopened screen starts from the stale true.
		preferences.edit().putBoolean("ENABLE_ANALYTICS", true).commit();
		settings = open(intent);
		assertFalse(((CheckBoxPreference) settings.findPreference("ENABLE_ANALYTICS")).isChecked());
		assertFalse(preferences.getBoolean("ENABLE_ANALYTICS", true));

		// A second tap checks the box again and lifts the opt-out.
		assertTrue(tapBox(settings).isChecked());
		assertFalse(optedOut());
	}

	@Test
	public void anOptOutMadeFromTheLauncherIsKeptWhenTheRadioOpens() {
		MivorioDashboardActivity dashboard = Robolectric.buildActivity(MivorioDashboardActivity.class).setup().visible().get();
		shadowOf(dashboard).clickMenuItem(R.id.menu_settings);
		// Opts out from the launcher's settings before any radio screen has started.
		assertFalse(tapBox(open(shadowOf(dashboard).getNextStartedActivity())).isChecked());
		assertTrue(optedOut());

		startRadio();
		// The default argument is true, so a false result proves that false is still stored after
		// the radio starts.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ENABLE_ANALYTICS", true));
		assertTrue(optedOut());
	}

	@Test
	public void failedAdHidesTheSlotAndATapOpensTheSite() {
		Radio8995 radio = startRadio();
		View slot = radio.findViewById(R.id.ad_slot);
		// No ad is received here, so the slot hides itself and a failure event is recorded.
		assertEquals(View.GONE, slot.getVisibility());
		assertTrue(hits.contains("event AdMob/Failed (Nothing Received)" + LABEL));

		// A tap still starts a VIEW intent for the site while the slot is hidden.
		slot.performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.appmaker.example", view.getDataString());

		// With checkActivities(true), an intent that no activity resolves fails to start, and the
		// app reports the failure as a toast.
		shadowOf(app).checkActivities(true);
		slot.performClick();
		assertEquals("Error loading URL", ShadowToast.getTextOfLatestToast());
	}
}
