/*
 * Receives the ringtone service's success and error broadcasts for Radio8995; both branches are
 * empty, so neither result changes the screen.
 */
package com.mivorio.dev161394.app211919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio8995$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio8995 activity;

	public Radio8995$SetRingtoneReceiver(Radio8995 parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev161394.app211919.SetRingtoneService.RINGTONE_SET".equals(action)) {}
		else if ("com.mivorio.dev161394.app211919.SetRingtoneService.ERROR".equals(action)) {}
	}
}
