/*
 * A TextView that always reports being focused and passes on only focus gains. Focus-dependent
 * behaviour, such as a marquee, therefore keeps running after focus or window focus moves
 * elsewhere.
 */
package com.mivorio.dev161394.app211919;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
	
	public ScrollingTextView(Context context) {
		super(context);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean isFocused() {
		//Always reports focus, so marquee text keeps scrolling
		return true;
	}
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect){
		//Focus loss is ignored
		if(focused) {
			// Only gains reach TextView, so its focus-lost handling never runs.
			super.onFocusChanged(focused, direction,
				previouslyFocusedRect);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean focused){
		//Window focus loss is ignored
		if(focused) {
			super.onWindowFocusChanged(focused);
		}
	}

}
