/*
 * Resolves every image in HTML text to RssEntryAdapter's shared transparent placeholder, so no
 * image is fetched.
 */
package com.mivorio.dev161394.app211919;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class EmptyImageGetter implements Html.ImageGetter {
   @Override
   public final Drawable getDrawable(String source) {
	   return RssEntryAdapter.placeholder;
   }
}
