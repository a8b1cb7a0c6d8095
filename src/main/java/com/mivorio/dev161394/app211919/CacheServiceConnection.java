/*
 * On connect, stores the cache service, turns caching on and requests the named cache file. On
 * disconnect, turns caching off and then refreshes the cache state.
 */
package com.mivorio.dev161394.app211919;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

	CacheServiceConnection(Radio8995 radio) {
		this.radio = radio;
	}
	
	private final Radio8995 radio;
	
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheEnabled = true;
        radio.audioCacheService.requestCache("Radio8995_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheEnabled = false;
        // On disconnect, caching is disabled before refreshCacheState runs.
        radio.refreshCacheState();
    }
}
