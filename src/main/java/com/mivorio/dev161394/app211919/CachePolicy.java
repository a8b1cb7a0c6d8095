package com.mivorio.dev161394.app211919;

import android.os.Environment;

final class CachePolicy {
	// The cache folder is on external storage.
	static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// Queued downloads are started again when the list is reconciled.
	static boolean isAutoCacheEnabled() {
		return true;
	}
}
