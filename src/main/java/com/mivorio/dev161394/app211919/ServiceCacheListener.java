/*
 * Passes each item change on to the given AudioCacheService, which broadcasts the key with its new
 * status.
 */
package com.mivorio.dev161394.app211919;

final class ServiceCacheListener implements CacheListener {
	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onItemChanged(String key, CacheState status) {
		service.broadcastStatusChange(key, status);
	}
}
