/*
 * Broadcast receiver that keeps a reference to the Radio8995 activity; its onReceive ignores every
 * broadcast it gets.
 */
package com.mivorio.dev161394.app211919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio8995$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio8995 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
