package com.mivorio.dev161394.app211919;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The feed download as RssService reads it; it passes the bytes on unchanged.
 */
final class ProgressInputStream extends FilterInputStream {
	ProgressInputStream(InputStream in) {
		super(in);
	}
}
