/*
 * Called with a Drawable once loading it has finished.
 */
package com.mivorio.dev161394.app211919;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	void onDrawableLoaded(Drawable drawable);
}
