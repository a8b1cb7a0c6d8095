/*
 * Loads one entry's stored thumbnail in the background: it opens the entry URI through the
 * adapter's ContentResolver and decodes the stream. When done, it caches any decoded bitmap in
 * RssEntryAdapter.bitmapCache under the URI string. It then updates the ImageView only if the view
 * still exists and its tag still points at this task, showing the default icon when decoding
 * failed.
 */
package com.mivorio.dev161394.app211919;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

final class ThumbnailLoader extends AsyncTask {
	/**
	 * A weak reference, so a pending task does not keep the row's view in memory.
	 */
	private final WeakReference viewRef;
	RssEntryAdapter adapter;
	private Uri uri;

	public ThumbnailLoader(RssEntryAdapter adapter, ImageView imageView) {
		this.adapter = adapter;
		this.viewRef = new WeakReference(imageView);
	}

	@Override
	protected final Object doInBackground(Object[] uris) {
		return this.loadBitmap((Uri[]) uris);
	}

	private Bitmap loadBitmap(Uri... uris) {
		Bitmap bitmap = null;
		// Only the first URI is used. It is kept for the cache key in onPostExecute, and any
		// failure while opening or decoding yields null.
		this.uri = uris[0];
		try {
			InputStream inputStream = this.adapter.context.getContentResolver().openInputStream(this.uri);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream,
					AppConstants.STREAM_BUFFER_SIZE);
			bitmap = BitmapFactory.decodeStream(bufferedInputStream);
			bufferedInputStream.close();
			inputStream.close();
		} catch (Exception e) {
		}
		return bitmap;
	}

	@Override
	protected final void onPostExecute(Object object) {
		Bitmap bitmap = (Bitmap) object;
		if (bitmap != null) {
			RssEntryAdapter.bitmapCache.put(this.uri.toString(), new SoftReference(bitmap));
		}
		if (this.viewRef != null) {
			ImageView imageView = (ImageView) this.viewRef.get();
			if ((imageView != null) && (this == (ThumbnailLoader) imageView.getTag())) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.rss_feed_default);
				}
				imageView.setTag(null);
			}
		}
	}
}
