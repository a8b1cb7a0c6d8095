package com.mivorio.dev161394.app211919;

import android.content.Context;
import android.content.Intent;

/** The share action of the radio's menu: ActionBarSherlock's ShareActionProvider under short names. */
public final class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {
	public ShareActionProvider(Context context) {
		super(context);
	}

	/** The file that keeps the share history. */
	final void a(String historyFileName) {
		setShareHistoryFileName(historyFileName);
	}

	/** The intent that is shared. */
	final void a(Intent shareIntent) {
		setShareIntent(shareIntent);
	}
}
