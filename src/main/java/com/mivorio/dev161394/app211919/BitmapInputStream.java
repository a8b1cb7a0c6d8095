package com.mivorio.dev161394.app211919;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.IOException;

/**
 * An image download for BitmapFactory: skip goes on until it has skipped all it was asked to, or
 * the stream ends, since a network stream may skip less and the decoder would fail.
 */
final class BitmapInputStream extends FilterInputStream {
	BitmapInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n) {
			long step = in.skip(n - skipped);
			if (step == 0) {
				if (read() < 0) {
					break;
				}
				step = 1;
			}
			skipped += step;
		}
		return skipped;
	}
}
