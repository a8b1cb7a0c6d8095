package com.mivorio.dev161394.app211919;

// One entry of the audio cache: its file, whether the file is there, its state and position.
public final class CacheItem {
	boolean hasFile;
	CacheState status = CacheState.NONE;
	int position;
	String path = "";

	public static CacheItem empty() {
		return new CacheItem();
	}

	public boolean isCached() {
		return hasFile;
	}

	public CacheState getState() {
		return status;
	}
}
