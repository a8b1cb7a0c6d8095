/*
 * Called by DeleteFileTask once a cached file is deleted: the entry loses its file, returns to
 * READY, and the deletion is broadcast.
 */
package com.mivorio.dev161394.app211919;

final class DeleteCallback {
	private final AudioCacheService service;
	private final String key;
	private final String path;

	DeleteCallback(AudioCacheService service, String key, String path) {
		this.service = service;
		this.key = key;
		this.path = path;
	}

	void onDeleted() {
		service.setHasFile(key, false);
		service.setStatus(key, CacheState.READY);
		service.broadcastDeleted(key, path);
	}
}
