package com.mivorio.dev161394.app211919;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdLoader;

/**
 * Joins an AdClickListener to the screen's ad slot and asks the ads service for an ad.
 */
final class ActivitySetup {
	static void apply(Activity activity) {
		View adSlot = activity.findViewById(R.id.ad_slot);
		AdClickListener listener = new AdClickListener(activity.findViewById(android.R.id.content), R.id.ad_slot);
		adSlot.setOnClickListener(listener);
		AdLoader.load(listener);
	}
}
