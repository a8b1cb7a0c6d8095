package com.mivorio.dev161394.app211919;

// Told when the status of an item of a CacheStore changes.
public interface CacheListener {
	void onItemChanged(String key, CacheState status);
}
