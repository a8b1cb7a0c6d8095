/*
 * Where an audio item comes from; only STREAM counts as live.
 */
package com.mivorio.dev161394.app211919;

public enum SourceType {
	STREAM, FILE, ASSET;

	public boolean isLiveStream() {
		return this == STREAM;
	}
}
