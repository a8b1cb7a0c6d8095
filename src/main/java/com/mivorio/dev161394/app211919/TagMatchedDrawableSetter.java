/*
 * Receives a loaded drawable and puts it into an ImageView held by soft reference. This happens
 * only while the view's tag is still the Integer given at creation.
 */
package com.mivorio.dev161394.app211919;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TagMatchedDrawableSetter 
	implements DrawableCallback {
	private final SoftReference imageViewRef;
	private final int tag;
	
	public TagMatchedDrawableSetter(ImageView view, int intTag) {
		imageViewRef = new SoftReference(view); 
		tag = intTag;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable) {
		ImageView view = (ImageView) imageViewRef.get();
		if (view != null) {
			Object viewTag = view.getTag();
			// Only set the drawable if the view still waits for this tag
			if (viewTag != null && viewTag instanceof Integer && (Integer)viewTag == tag) {
				view.setImageDrawable(drawable);
				// Clearing the tag means a later delivery for the same tag is ignored.
				view.setTag(null);
			}
		}
	}
}
