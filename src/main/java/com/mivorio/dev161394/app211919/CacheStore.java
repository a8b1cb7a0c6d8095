/*
 * Implemented by AudioCacheMap, where file and temp path share one field, getters never add
 * entries, and only the status setters call the CacheListener.
 */
package com.mivorio.dev161394.app211919;

// The audio cache: items keyed by URI.
public interface CacheStore {
	CacheItem getItem(String key);

	boolean containsItem(String key);

	boolean hasFile(String key);

	CacheState getStatus(String key);

	String getFilePath(String key);

	String getTempPath(String key);

	String createPath(String key);

	String getCachePath();

	void setListener(CacheListener listener);

	void setHasFile(String key, boolean hasFile);

	void setStatus(String key, CacheState status);

	void setPosition(String key, int position);

	void setPositionAndStatus(String key, int position, CacheState status);

	void setPath(String key, String tempPath);
}
