/*
 * Passes each cache item change, with its key and state, on to the receiver's service, which
 * broadcasts it.
 */
package com.mivorio.dev161394.app211919;

// Listener of a map that AudioCacheLoader read back.
final class LoadCacheListener implements CacheListener {
	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoadCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onItemChanged(String key, CacheState status) {
		receiver.service.broadcastStatusChange(key, status);
	}
}
