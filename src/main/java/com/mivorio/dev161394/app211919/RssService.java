/*
 * Downloads the feed at the URL passed in the intent extras on the IntentService worker thread,
 * decompressing gzip bodies when the response says so. It parses the XML into a ChannelStore for
 * the given channel id. Parse rules are chosen by peeking at the start of the document, or are a
 * fixed RSS set when the Flickr flag is set. FEED_STARTING is broadcast before the fetch and
 * FEED_PROCESSED after it. Errors are posted to the main thread through the handler made in
 * onCreate. The static parser field lets onDestroy destroy whichever parser is current.
 */
package com.mivorio.dev161394.app211919;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.feed.xml.XmlParseException;
import com.feed.xml.XmlParser;
import com.feed.xml.rules.ParseRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {
	/**
	 * Static so onDestroy can reach the parser in use; it is set just before each parse and
	 * cleared once the request ends.
	 */
	private static XmlParser parser = null;
	/**
	 * Counts requests between the FEED_STARTING and FEED_PROCESSED broadcasts; FEED_PROCESSED is
	 * sent only when it falls back to zero.
	 */
	private static int activeRequests = 0;
	private long channelId = -1;
	private String url = "";
	private WeakReference handlerRef = null;
	private Handler handler = null;
	private ChannelStore channelStore = null;
	private FeedEntryMapper entryMapper = new FeedEntryMapper();

	public RssService() {
		// The name labels the worker thread on which onHandleIntent runs, one intent at a time.
		super("RssService");
	}

	/**
	 * Errors reach the UI through the handler made in onCreate, which the service keeps.
	 */
	private void postError(String msg) {
		// Before onCreate has run, handlerRef is null and the message is dropped.
		if (handlerRef != null) {
			Handler handler = (Handler)handlerRef.get();
			if (handler != null) {
				handler.post(new ErrorPoster(this, msg));
			}
		}
	}

	public void onCreate() {
		super.onCreate();

		// onCreate runs on the main thread, so this handler posts errors back to the main thread.
		// The field keeps it for the service's life.
		handlerRef = new WeakReference(handler = new Handler());
	}

	public void onDestroy() {
		//destroy the parser.
		if (parser != null) {
			parser.destroy();
			// ...and allow gc.
			parser = null;
		}
		super.onDestroy();
	}

	protected void onHandleIntent(Intent intent) {
		InputStream in = null, instream = null;
		Bundle extras = intent.getExtras();

		// Reset for each intent; with no extras nothing is fetched and nothing is broadcast.
		url = "";
		if (extras != null) {
			channelId = extras.getLong("CHANNEL_ID");
			url = extras.getString("URL");

			boolean mediaSupport = extras.getBoolean("MEDIA_SUPPORT");
			boolean flickrFeed = extras.getBoolean("FLICKR_ACTIVITY", false);
			boolean youTubeFeed = extras.getBoolean("YOU_TUBE_FEED", false);
			// YouTube feeds override the MEDIA_SUPPORT extra and are parsed without media
			// handlers.
			if (youTubeFeed) {
				mediaSupport = false;
			}
			Intent broadcast = new Intent();
			broadcast.setAction("com.mivorio.dev161394.app211919.intent.action.FEED_STARTING");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("URL", url);
			broadcast.putExtra("STARTING", true);
			sendBroadcast(broadcast);
			activeRequests++;

			XmlParser tmpParser = parser;

			// With the flag absent or false, the format is sniffed; when it is true, sniffing is
			// skipped and one fixed RSS rule set is used.
			if (flickrFeed == false) {
				channelStore = new ChannelStore(getContentResolver(), channelId);
				System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev161394.app211919)");
				HttpClient client = new DefaultHttpClient();
				try {
					HttpParams httpParams = client.getParams();
					HttpGet request = new HttpGet(url);
					// SO_TIMEOUT is in milliseconds, so 10 * 1000 waits up to 10 seconds for data
					// on the socket.
					httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10 * 1000));
					httpParams.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (com.mivorio.dev161394.app211919)");
					// A 3xx answer is not followed, so its own body is what reaches the parser.
					HttpClientParams.setRedirecting(httpParams, false); // Do not allow redirects
					HttpResponse response = client.execute(request);

					in = response.getEntity().getContent();

					// Check for Content-Encoding
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					// Only gzip, matched without regard to case, is unwrapped; any other encoding
					// reaches the parser as sent.
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						try {
							in = new GZIPInputStream(in);
						} catch (IOException e) {
							// If the gzip header can't be read, the raw stream is closed and the
							// IOException goes to the outer catch, which posts its message.
							in.close();
							throw e;
						}
					}
					instream = in;

					PushbackInputStream bufferedInstream = null;
					try {
						// The pushback capacity of 1024 matches the peek buffer, so every peeked
						// byte can be returned to the stream.
						bufferedInstream = new PushbackInputStream(new ProgressInputStream(in), 1024);

						// Peek at the start of the document to detect the feed format
						byte[] buffer = new byte[1024];
						// One read may return fewer than 1024 bytes, so the markers are searched
						// only in what arrived first; the rest of the buffer stays zero.
						int read = bufferedInstream.read(buffer);
						String txtBuffer = new String(buffer);
						boolean isRdf = txtBuffer.contains("<rdf:RDF");
						boolean isAtom = txtBuffer.contains("<feed");
						boolean isRss = txtBuffer.contains("<rss");
						if (read > 0) {
							// For example, if 300 bytes were read, those 300 are pushed back and
							// the parser starts at the first byte; at end of stream read is -1 and
							// nothing is unread.
							bufferedInstream.unread(buffer, 0, read);
						}
						// Several markers can match, and each adds its handlers; if none matches,
						// the list stays empty and the parser gets no rules.
						ArrayList mappings = new ArrayList();
						if (isRdf) {
							entryMapper.addItemHandlers(mappings, new RdfParser(), mediaSupport, youTubeFeed);
							entryMapper.addItemHandlers(mappings, new RdfItemParser(), mediaSupport, youTubeFeed);
						}
						if (isRss) {
							entryMapper.addItemHandlers(mappings, new RssItemMapping(false), mediaSupport, youTubeFeed);
						}
						if (isAtom) {
							entryMapper.addItemHandlers(mappings, new FeedParser(), mediaSupport, youTubeFeed);
						}
						ParseRule mapping[] = (ParseRule[])mappings.toArray(new ParseRule[mappings.size()]);
						tmpParser = new XmlParser(mapping);

						// Stored in the static field before parsing so that onDestroy can reach it
						// while it runs.
						parser = tmpParser;
						tmpParser.parse(bufferedInstream, channelStore);
					} catch (XmlParseException e) {
						postError("Error parsing XML");
					} catch (Exception e) {
						// Any other failure in reading or parsing posts a generic message;
						// XmlParseException is caught first so it gets its own text.
						postError("Unable to process data.");
					} finally {
						if (bufferedInstream != null) {
							bufferedInstream.close();
						}
						// If either close throws, the IOException is handled by the outer catch
						// below.
						instream.close();
					}

				} catch (UnknownHostException e) {
					// UnknownHostException is an IOException, so it must be caught before the
					// general IOException case to get its own message.
					postError("Unable to resolve host, your data connection appears to be unavailable.");
				} catch (IOException e) {
					postError(e.getMessage());
				} catch (IllegalArgumentException e) {
					postError(e.getMessage());
				} catch (IllegalStateException e) {
					postError("Invalid URL unable to process data.");
				}
			}
			else {
				// The Flickr path sets the user agent only through the system property and uses
				// neither the progress wrapper nor a format peek.
				channelStore = new ChannelStore(getContentResolver(), channelId);
				System.setProperty("httpclient.useragent", "com.mivorio.dev161394.app211919");
				HttpClient client = new DefaultHttpClient();
				try {
					HttpParams httpParams = client.getParams();
					HttpGet request = new HttpGet(url);
					httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10 * 1000));
					HttpClientParams.setRedirecting(httpParams, false); // Do not allow redirects
					HttpResponse response = client.execute(request);

					in = response.getEntity().getContent();

					// Check for Content-Encoding
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						try {
							in = new GZIPInputStream(in);
						} catch (IOException e) {
							in.close();
							throw e;
						}
					}
					instream = in;

					InputStream bufferedInstream = null;
					try {
						bufferedInstream = new PushbackInputStream(instream, 1024);
						ArrayList mappings = new ArrayList();
						// The rules are fixed: RssItemMapping(true) with media support on and the
						// YouTube flag off.
						entryMapper.addItemHandlers(mappings, new RssItemMapping(true), true, false);
						ParseRule mapping[] = (ParseRule[])mappings.toArray(new ParseRule[mappings.size()]);
						tmpParser = new XmlParser(mapping);
						parser = tmpParser;
						parser.parse(bufferedInstream, channelStore);
					} catch (XmlParseException e) {
						postError("Error parsing XML");
					} catch (Exception e) {
						postError("Unable to process data.");
					} finally {
						if (bufferedInstream != null) {
							bufferedInstream.close();
						}
						instream.close();
					}

				} catch (UnknownHostException e) {
					postError("Unable to resolve host, your data connection appears to be unavailable.");
				} catch (IOException e) {
					postError(e.getMessage());
				} catch (IllegalArgumentException e) {
					postError(e.getMessage());
				} catch (IllegalStateException e) {
					postError("Invalid URL unable to process data.");
				}
			}

			// Reached on both paths once their catches finish; the closing broadcast carries the
			// same URL with STARTING set to false.
			activeRequests--;
			if (activeRequests == 0) {
				broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev161394.app211919.intent.action.FEED_PROCESSED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("URL", url);
				broadcast.putExtra("STARTING", false);
				sendBroadcast(broadcast);
			}

			// Cleared so the parser can be collected between intents.
			if (parser != null) {
				//free up the parser for gc.
				parser = null;
			}
		}
	}

}
