/*
 * Reports ad events to Analytics and opens a fixed site when clicked. The ad callbacks a, c and b
 * send received, clicked and failed events, and b first hides the child view with the stored id
 * inside the weakly held parent view.
 */
package com.mivorio.dev161394.app211919;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.ads.c_2;

import java.lang.ref.WeakReference;

public final class AdClickListener implements View.OnClickListener, c_2 {
	final int defaultCode;
	final WeakReference viewRef;
	final int hiddenViewId;
	
	public AdClickListener(View parentView, int idToHideOnFailure) {
		viewRef = new WeakReference(parentView);
		defaultCode = 0;
		hiddenViewId = idToHideOnFailure;
	}

	// Track an ad being received
	@Override
	public final void a() {
		Analytics.trackAdReceived();
	}

	@Override
	public final void b() {
		// Hide the ad as nothing was loaded
		if (viewRef != null) {
			// The parent view is held weakly and may already be gone. In that case hiding is
			// skipped, but the failure is still tracked.
			View parentView = (View) viewRef.get();
			if (parentView != null) {
				View hiddenView = parentView.findViewById(hiddenViewId);
				if (hiddenView != null) {
					hiddenView.setVisibility(View.GONE);
				}
			}
		}
		Analytics.trackAdFailed();
	}

	@Override
	public final void c() {
		// Track click on ad
		Analytics.trackAdClick();
	}

	@Override
	public final void d() {
	}

	@Override
	public final void e() {
	}

	// Open the site in a browser
	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		if (context != null) {
			try { 
				IntentUtils.openUrl(context, "http://www.appmaker.example");
			} catch (ActivityNotFoundException e) {
				// If no activity can open the URL, a short toast is shown and the exception does
				// not leave the click handler.
				Toast.makeText(context, "Error loading URL", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
