package com.mivorio.dev161394.app211919;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads a live stream's Shoutcast stats from /7.html on the stream's host. Any failure gives
 * ListenerStats.empty().
 */
final class TrackInfoDownloader extends TrackInfoTask {

	TrackInfoDownloader(TrackInfoListener listener) {
		this.listener = listener;
	}

	private final TrackInfoListener listener;

	@Override
	protected final Object doInBackground(Object[] uris) {
		try {
			URLConnection connection = new URL(new URL((String) uris[0]), "/7.html").openConnection();
			// Shoutcast answers other agents with the stream instead of the stats page.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder page = new StringBuilder();
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				page.append(line);
			reader.close();
			String body = page.toString();
			int start = body.indexOf("<body>") + "<body>".length();
			return new ListenerStats(body.substring(start, body.indexOf("</body>", start)));
		}
		catch (Exception e) {
			return ListenerStats.empty();
		}
	}

	@Override
	protected final void onPostExecute(Object stats) {
		listener.onTrackInfo((ListenerStats) stats);
	}
}
