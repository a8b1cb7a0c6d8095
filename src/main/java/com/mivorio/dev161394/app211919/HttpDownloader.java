package com.mivorio.dev161394.app211919;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

final class HttpDownloader {
	/**
	 * Copies uri into the file to while the listener is not cancelled, reporting progress through
	 * its FileDownloader. A Content-Type starting with one of unacceptableMimeTypes is refused. A
	 * copy that does not finish leaves no file behind.
	 */
	static void download(String uri, File to, String accept, Collection unacceptableMimeTypes,
			DownloadTask listener) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			if (accept != null)
				connection.setRequestProperty("Accept", accept);
			final InputStream in = connection.getInputStream();
			final String type = connection.getContentType();
			if (type != null && unacceptableMimeTypes != null) {
				for (Object unacceptable : unacceptableMimeTypes) {
					if (type.startsWith(unacceptable.toString()))
						throw new IOException("Unacceptable content type " + type + " for " + uri);
				}
			}
			final long total = connection.getContentLength();
			final OutputStream out = new FileOutputStream(to);
			boolean complete = false;
			try {
				final byte[] buffer = new byte[8192];
				long progress = 0;
				int read;
				while (!listener.cancelled && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					progress += read;
					listener.downloader.sendProgress(uri, progress, total);
				}
				complete = !listener.cancelled;
			} finally {
				out.close();
				if (!complete)
					to.delete();
			}
		} finally {
			connection.disconnect();
		}
	}
}
