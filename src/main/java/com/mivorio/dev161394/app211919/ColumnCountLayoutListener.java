package com.mivorio.dev161394.app211919;

import android.view.ViewTreeObserver;
import android.widget.GridView;

final class ColumnCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final MivorioDashboardActivity activity;
	
	ColumnCountLayoutListener(MivorioDashboardActivity aActivity) {
		activity = aActivity;
	}
	
	@Override
	public void onGlobalLayout() {
		/*
		 * This adjusts the number of columns based on the width of the
		 * grid once it has been laid out.
		 */						
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		if (grid != null) {
			ViewTreeObserver onGlobalLayoutObserver = grid.getViewTreeObserver();
			// Removed on its first run, so the column count is set once and not on every later
			// layout pass.
			onGlobalLayoutObserver.removeGlobalOnLayoutListener(this);
			
			// Widths above 1000 px get three columns and anything else gets two. For example, 1080
			// gives 3 and 720 gives 2.
			boolean atLeast3Columns = grid.getWidth() > 1000;
			if (atLeast3Columns) {
				grid.setNumColumns(3);
			} else {
				grid.setNumColumns(2);				
			}
		}
	}
}
