/*
 * Robolectric tests that drive AudioCacheService and FileDownloader through the intents and calls
 * the app uses, against the local test host on port 18995. Each test starts TestHost, marks
 * external storage as mounted and takes the cache service instance that TestHost returns.
 * TestHost.idle runs queued services and broadcasts. said() turns the broadcasts sent since its
 * last call into short tokens, so the tests can assert the exact order of events. Cases cover a
 * download and its repeat, unmounted storage, direct downloads, a non-audio page, cancelling a
 * live fetch, deletion, saving and loading the map, parcelling it, and the radio screen's binding.
 */
package com.mivorio.dev161394.app211919;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** AudioCacheService and FileDownloader through the intents the app sends, on the local host. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	/**
	 * Every action and extra name used by the cache and the downloader starts with this prefix.
	 */
	private static final String P = "com.mivorio.dev161394.app211919.";
	private static final String HOST = "http://localhost:18995/";
	private static final String CHIME = HOST + "audio/chime.wav";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Index of the first broadcast that said() has not yet reported; the value carries over
	 * between calls within one test.
	 */
	private int seen;
	private AudioCacheService cache;

	@Before
	public void setUp() {
		TestHost.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cache = TestHost.service(AudioCacheService.class);
	}

	/**
	 * The cache's and the downloader's broadcasts since the last call ("=S" a STATUS_CHANGE to S),
	 * PROGRESS left out. The downloader's worker sends its own before the main thread hears them.
	 */
	private List<String> said() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		List<String> said = new ArrayList<String>();
		// Starts at seen and leaves it at the list size, so each call sees only newer broadcasts.
		// For example, with seven already seen and nine sent, only the last two are examined.
		// Skipped actions and PROGRESS still advance the index.
		for (; seen < sent.size(); seen++) {
			String action = sent.get(seen).getAction();
			// STATUS_CHANGE shares the general cache prefix, so it must be checked first.
			if (action.equals(P + "AudioCache.broadcast.STATUS_CHANGE"))
				said.add("=" + sent.get(seen).getStringExtra(P + "extra.STATUS"));
			else if (action.startsWith(P + "AudioCache.broadcast."))
				said.add(action.substring((P + "AudioCache.broadcast.").length()));
			else if (action.startsWith(P + "FileDownloader.broadcast.") && !action.endsWith("PROGRESS"))
				said.add("fd." + action.substring((P + "FileDownloader.broadcast.").length()));
		}
		return said;
	}

	private Intent cacheAction(String action, String uri) {
		return new Intent(P + "AudioCache.action." + action).setPackage(app.getPackageName())
				.putExtra(P + "extra.FROM_URI", uri);
	}

	private static byte[] chime() throws Exception {
		// The expected bytes come from the file the host serves, found under project.basedir, or
		// under the working directory when that property is unset.
		return Files.readAllBytes(new File(System.getProperty("project.basedir", "."), "stubs/host/audio/chime.wav").toPath());
	}

	@Test
	public void downloadFetchesIntoTheCacheFolderOnce() throws Exception {
		app.startService(cacheAction("DOWNLOAD", CHIME));
		TestHost.idle();
		// The cache reports each relayed downloader step twice: first as a status change, then as
		// its own action.
		assertEquals(asList("=QUEUED", "fd.DOWNLOADING", "fd.DOWNLOADED", "=DOWNLOADING", "DOWNLOADING", "=DOWNLOADED", "DOWNLOADED"), said());
		File file = new File(cache.getFilePath(CHIME));
		// The file must sit directly inside the cache folder.
		assertEquals(cache.getCachePath(), file.getParent());
		assertArrayEquals(chime(), Files.readAllBytes(file.toPath()));
		assertTrue(cache.hasFile(CHIME));

		// A repeat request for a file already held gets READY and ALREADY_IN_CACHE, with no
		// downloader broadcasts.
		app.startService(cacheAction("DOWNLOAD", CHIME));
		TestHost.idle();
		assertEquals(asList("=READY", "ALREADY_IN_CACHE"), said());
	}

	@Test
	public void unavailableStorageRefusesDownloads() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		app.startService(cacheAction("DOWNLOAD", CHIME));
		TestHost.idle();
		// No broadcast at all, and the URI never enters the map.
		assertEquals(asList(), said());
		assertFalse(cache.containsItem(CHIME));
	}

	@Test
	public void fileDownloaderFetchesIntoAFileOrAFolderWithProgress() throws Exception {
		File file = new File(app.getCacheDir(), "one.wav");
		File folder = new File(app.getCacheDir(), "audio");
		folder.mkdirs();
		// One request targets a file path and the other a folder. In the folder case the name is
		// taken from the URI's last segment, chime.wav.
		for (File to : new File[] { file, folder })
			app.startService(new Intent(app, FileDownloader.class).putExtra(P + "extra.FROM_URI", CHIME)
					.putExtra(P + "extra.TO_PATH", to.getPath()));
		TestHost.idle();
		assertEquals(asList("fd.DOWNLOADING", "fd.DOWNLOADED", "fd.DOWNLOADING", "fd.DOWNLOADED"), said());
		assertArrayEquals(chime(), Files.readAllBytes(file.toPath()));
		assertArrayEquals(chime(), Files.readAllBytes(new File(folder, "chime.wav").toPath()));
		// Keeps the last PROGRESS broadcast, which must report the whole file as both done and
		// total.
		Intent progress = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if (sent.getAction().equals(P + "FileDownloader.broadcast.PROGRESS"))
				progress = sent;
		assertEquals(chime().length, progress.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
		assertEquals(chime().length, progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));
	}

	@Test
	public void aPageWhereAudioWasExpectedIsAnError() {
		String page = HOST + "audio/notaudio.html";
		app.startService(cacheAction("DOWNLOAD", page));
		TestHost.idle();
		assertEquals(asList("=QUEUED", "fd.DOWNLOADING", "fd.ERROR", "=DOWNLOADING", "DOWNLOADING", "=ERROR", "ERROR"), said());
		// seen - 1 indexes the last broadcast sent, which is expected to be the cache's ERROR
		// carrying the URI and the downloader's message.
		Intent error = shadowOf(app).getBroadcastIntents().get(seen - 1);
		assertEquals(page, error.getStringExtra(P + "extra.FILE"));
		// The message must name text/html, the content type the host returned for the page.
		assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
		// The failed fetch leaves neither a partial file nor a has-file flag.
		assertFalse(new File(cache.getFilePath(page)).exists());
		assertFalse(cache.hasFile(page));
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		String stream = HOST + "stream/endless";
		// download must accept the stream. The fetch it queues is then taken from the started
		// services and run by hand.
		assertTrue(cache.download(stream, false, false));
		// The downloader's worker runs on its own thread, as IntentService's does, while the cancel
		// arrives on the main thread.
		final Intent fetch = shadowOf(app).getNextStartedService();
		final FileDownloader downloader = TestHost.service(FileDownloader.class);
		Thread worker = new Thread(() -> downloader.onHandleIntent(fetch));
		worker.start();
		File file = new File(cache.getFilePath(stream));
		// Waits at most 200 × 25 ms, five seconds, for the first bytes to reach the file.
		for (int i = 0; i < 200 && file.length() == 0; i++)
			Thread.sleep(25);
		// Delivers the status broadcasts the worker posted to the main looper before DOWNLOADING
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheState.DOWNLOADING, cache.getStatus(stream));

		// The cancel arrives while the worker is still reading the endless stream.
		cache.cancelDownload(stream);
		TestHost.idle();
		// The five-second join bounds the wait; isAlive then shows whether the worker actually
		// stopped.
		worker.join(5000);
		assertFalse(worker.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
		List<String> said = said();
		// After a cancel, neither success nor error may be reported, only CANCELLED, and the
		// partial file must be removed.
		assertFalse(said.toString(), said.contains("fd.ERROR") || said.contains("fd.DOWNLOADED"));
		assertTrue(said.contains("fd.CANCELLED"));
		assertEquals(CacheState.CANCELLED, cache.getStatus(stream));
		assertFalse(file.exists());
	}

	@Test
	public void deleteRemovesTheFileOrClearsAStaleFlag() {
		app.startService(cacheAction("DOWNLOAD", CHIME));
		TestHost.idle();
		File file = new File(cache.getFilePath(CHIME));
		// Drops the download's broadcasts so only the delete's remain.
		said();
		app.startService(cacheAction("DELETE", CHIME));
		TestHost.idle();
		assertEquals(asList("=READY", "DELETED"), said());
		assertFalse(file.exists());
		assertFalse(cache.hasFile(CHIME));

		// The flag is set with no file on disk. The delete still resets the status to READY and
		// clears the flag, but sends no DELETED.
		cache.setHasFile(CHIME, true);
		app.startService(cacheAction("DELETE", CHIME));
		TestHost.idle();
		assertEquals(asList("=READY"), said());
		assertFalse(cache.hasFile(CHIME));
	}

	@Test
	public void saveCacheAndLoadCacheKeepTheMapInTheNamedFile() {
		cache.setPath(CHIME, "/cache/chime.wav");
		cache.setHasFile(CHIME, true);
		cache.setPositionAndStatus(CHIME, 1500, CacheState.PAUSED);
		said();
		app.startService(new Intent(P + "AudioCache.action.SAVE_CACHE").setPackage(app.getPackageName())
				.putExtra(P + "extra.FILENAME", "kept.dat"));
		TestHost.idle();
		// Changed after the save, so LOAD_CACHE must bring PAUSED back from kept.dat.
		cache.setStatus(CHIME, CacheState.ERROR);
		app.startService(new Intent(P + "AudioCache.action.LOAD_CACHE").setPackage(app.getPackageName())
				.putExtra(P + "extra.FILENAME", "kept.dat"));
		TestHost.idle();
		// =ERROR comes from the setStatus call between save and load; the load itself sends no
		// status change.
		assertEquals(asList("SAVED", "=ERROR", "LOADED"), said());
		assertEquals(CacheState.PAUSED, cache.getStatus(CHIME));
		assertEquals("/cache/chime.wav", cache.getFilePath(CHIME));
		assertEquals(1500, cache.getItem(CHIME).position);
		assertTrue(cache.hasFile(CHIME));
		// Status changes must still broadcast after the load.
		cache.setStatus(CHIME, CacheState.READY);
		assertEquals(asList("=READY"), said());
	}

	@Test
	public void requestCacheSavesTheLoadedFileBeforeLoadingAnother() {
		// A first request sends only LOADED, because no earlier file is loaded that would need
		// saving.
		cache.requestCache("first.dat");
		TestHost.idle();
		assertEquals(asList("LOADED"), said());
		cache.setStatus(CHIME, CacheState.STOPPED);
		cache.requestCache("second.dat");
		TestHost.idle();
		// Switching files saves the current map first, then loads second.dat, which lacks CHIME.
		assertEquals(asList("=STOPPED", "SAVED", "LOADED"), said());
		assertFalse(cache.containsItem(CHIME));
		// Going back to first.dat finds STOPPED again, which shows the save kept the change made
		// after the first load.
		cache.requestCache("first.dat");
		TestHost.idle();
		assertEquals(CacheState.STOPPED, cache.getStatus(CHIME));
		assertEquals("first.dat", cache.loadedFile);
	}

	@Test
	public void anUnreadableCacheFileIsAnErrorAndKeepsTheCache() throws Exception {
		FileOutputStream out = app.openFileOutput("broken.dat", 0);
		out.write("not a cache".getBytes());
		out.close();
		// Set before the failed load so the test can see that the old map is kept.
		cache.setStatus(CHIME, CacheState.READY);
		said();
		cache.requestCache("broken.dat");
		TestHost.idle();
		// Only ERROR is sent: no LOADED and no status change.
		assertEquals(asList("ERROR"), said());
		assertEquals(CacheState.READY, cache.getStatus(CHIME));
	}

	@Test
	public void mapSurvivesAParcel() {
		AudioCacheMap map = new AudioCacheMap();
		map.setPath(CHIME, "/cache/chime.wav");
		map.setHasFile(CHIME, true);
		map.setPositionAndStatus(CHIME, 700, CacheState.DOWNLOADED);
		map.setStatus(HOST + "stream/jazz", CacheState.STREAMING);
		Parcel parcel = Parcel.obtain();
		map.writeToParcel(parcel, 0);
		// The parcel is rewound to the start before it is read back.
		parcel.setDataPosition(0);
		AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
		assertEquals("/cache/chime.wav", copy.getFilePath(CHIME));
		assertTrue(copy.hasFile(CHIME));
		assertEquals(700, copy.getItem(CHIME).position);
		assertEquals(CacheState.DOWNLOADED, copy.getStatus(CHIME));
		assertEquals(CacheState.STREAMING, copy.getStatus(HOST + "stream/jazz"));
		// An item given only a status has no file.
		assertFalse(copy.hasFile(HOST + "stream/jazz"));
	}

	@Test
	public void radioScreenBindsTheCacheAndReconcilesItOnDisconnect() {
		ActivityController<Radio8995> radio = Robolectric.buildActivity(Radio8995.class).setup();
		TestHost.idle();
		// Binding hands the screen this same service instance and loads the screen's own cache
		// file.
		assertSame(cache, radio.get().audioCacheService);
		assertEquals("Radio8995_cache.dat", cache.loadedFile);
		String jazz = HOST + "stream/jazz";
		cache.setStatus(jazz, CacheState.PLAYING);
		cache.setHasFile(CHIME, true);
		cache.setStatus(CHIME, CacheState.QUEUED);

		// Simulates the binding dropping by calling onServiceDisconnected directly on each cache
		// connection.
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections())
			if (connection instanceof CacheServiceConnection)
				connection.onServiceDisconnected(null);
		TestHost.idle();
		// Nothing plays, so the playing station stops; the lost file is forgotten and, the item
		// being queued, fetched again.
		assertEquals(CacheState.STOPPED, cache.getStatus(jazz));
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(CHIME));
		assertTrue(new File(cache.getFilePath(CHIME)).exists());
	}
}
