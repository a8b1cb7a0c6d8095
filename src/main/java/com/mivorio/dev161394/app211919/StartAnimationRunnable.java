/*
 * Runnable that starts a given animation on a weakly held view. It does nothing if the view has
 * been collected, the animation is null, or the view is GONE.
 */
package com.mivorio.dev161394.app211919;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class StartAnimationRunnable implements Runnable {
	private final WeakReference viewRef;
	private final Animation animation;

	public StartAnimationRunnable(View view, Animation anim) {
		viewRef = new WeakReference(view);
		animation = anim;
	}

	@Override
	public final void run() {
		View view = (View) viewRef.get();
		Animation anim = animation;
		if (view != null && anim != null) {
			if (view.getVisibility() != View.GONE)
				view.startAnimation(anim);
		}
	}
}
