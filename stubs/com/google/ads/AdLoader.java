/*
 * Plain stand-in for the ads service (it can't be had): there is no ad network here, so every
 * request answers "failed" to the slot's listener at once.
 */
package com.google.ads;

import android.util.Log;

public final class AdLoader {
	public static void load(c_2 listener) {
		Log.i("AdLoader", "no ad network: ad request failed");
		listener.b();
	}
}
