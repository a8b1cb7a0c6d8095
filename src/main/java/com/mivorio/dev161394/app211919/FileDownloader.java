/*
 * An IntentService that downloads one URI per queued intent into a file or directory and reports
 * each stage by broadcast: DOWNLOADING, PROGRESS, ERROR, CANCELLED or DOWNLOADED. onHandleIntent
 * reads the extras and calls downloadTo, which holds a Wi-Fi lock while HttpDownloader writes the
 * file. onHandleIntent then picks the final broadcast. Cancellation comes through onStartCommand
 * or onDestroy on the main thread. Both set the volatile cancelled flag and the flag on the
 * current DownloadTask, while the worker thread reads fromUri and downloadListener.
 */
package com.mivorio.dev161394.app211919;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	/**
	 * Replaced at the start of each download, so a cancel only reaches the transfer currently
	 * running.
	 */
	DownloadTask downloadListener;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Set by a cancel request or onDestroy, and read by onHandleIntent after downloadTo returns.
	 */
	private volatile boolean cancelled;

	/**
	 * Downloads a file from a URI, storing it in the specified location
	 *
	 * @param fromUri       The http/ftp/... URI to download
	 * @param toPath        The location (directory/file) to store the file
	 * @param overwrite     If false and the file already exists, the download will be skipped
	 * @return The downloaded file, or null if no file was downloaded
	 */
	private File downloadTo(final String fromUri, final String toPath,
      final String acceptHeader,
      final Collection unacceptableMimeTypes,
      final boolean overwrite) {


    if (fromUri == null || toPath == null) {
      return null;
    }


    File file = new File(toPath);
    if (file.isDirectory()) {
      String filename = URLUtil.guessFileName(fromUri, null, null);
      if (filename == null) {
        throw new IllegalArgumentException("Could not determine filename.");
      }
      file = new File(file, filename);
    }

    // An existing file is returned without any DOWNLOADING broadcast, yet onHandleIntent still
    // broadcasts DOWNLOADED for it.
    if (!overwrite && file.exists())
      return file;

    final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    WifiLock wl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
        "Mivorio-FileDownloader");
    try {

      if (wl != null){
        // With reference counting off, the single release in the finally block frees the lock
        // however many times it was acquired.
        wl.setReferenceCounted(false);
        try {
          wl.acquire();
        } catch (UnsupportedOperationException e){
          e.printStackTrace();
        }
      }

      final String filePath = file.getAbsolutePath();
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev161394.app211919.FileDownloader.broadcast.DOWNLOADING");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI",fromUri);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.TO_PATH",filePath);
      sendBroadcast(intent);

      // Created before the transfer starts so that onStartCommand and onDestroy can flag it while
      // HttpDownloader runs.
      downloadListener = new DownloadTask(this,fromUri);

      HttpDownloader.download(fromUri, file,
          acceptHeader,
          unacceptableMimeTypes,
          downloadListener);
			// Reached only when HttpDownloader.download returns without throwing an IOException.
			return file;

		} catch (final IOException e) {
			e.printStackTrace();
			// The error is broadcast here; the method then returns null, so onHandleIntent sends
			// no DOWNLOADED.
			sendError(fromUri, e.getMessage());
		} finally {
			// Runs on success, on IOException and on unchecked exceptions, so the lock is never
			// left held.
			if (wl != null && wl.isHeld())
				wl.release();
		}

		return null;
	}

  private void sendCancelled(String uri){
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev161394.app211919.FileDownloader.broadcast.CANCELLED");
    intent.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI",uri);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    sendBroadcast(intent);
  }

  private void sendError(String fromUri, String message) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev161394.app211919.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI",fromUri);
		intent.putExtra("com.mivorio.dev161394.app211919.extra.ERROR_MESSAGE",message);
		sendBroadcast(intent);
	};

  /**
   * URI of the intent being handled, compared against the URI in cancel requests.
   */
  private volatile String fromUri;


  /**
   * Notify the application of the download progress
   *
   * @param fromUri
   *            The source URI of the download
   * @param progress
   *            The number of bytes that have been downloaded
   * @param totalBytes
   *            The total number of bytes
   */
  final void sendProgress(String fromUri, long progress, long totalBytes) {

    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev161394.app211919.FileDownloader.broadcast.PROGRESS");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI",fromUri);
    intent.putExtra("com.mivorio.dev161394.app211919.extra.PROGRESS_BYTES",progress);
    intent.putExtra("com.mivorio.dev161394.app211919.extra.TOTAL_BYTES",totalBytes);
    sendBroadcast(intent);
  }

  @Override
  public void onDestroy() {

    cancelled = true;
    if (this.downloadListener != null)
      downloadListener.cancelled = true;
    super.onDestroy();
  }

  @Override
	protected void onHandleIntent(Intent intent) {
		fromUri = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.ACCEPT_HEADER");
    ArrayList<String> unacceptableTypes = intent.getStringArrayListExtra("com.mivorio.dev161394.app211919.extra.UNACCEPTABLE_MIME_TYPES");
		// If the extra is absent, an existing file is replaced.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev161394.app211919.extra.OVERWRITE", true);


		// Unlike downloadTo's own null check, this one reports the bad request by an ERROR
		// broadcast.
		if (fromUri == null || toPath == null) {
			sendError(fromUri, "Invalid Parameters");
			return;
		}


		File file = downloadTo(fromUri, toPath,
        acceptHeader,
        unacceptableTypes,
        overwrite);

		// Checked before the null test, so a cancelled download reports CANCELLED even when
		// downloadTo returned a file.
		if (cancelled){
		  sendCancelled(fromUri);
		  return;
    }

		if (file == null)
			return;

		boolean autoplay = intent.getBooleanExtra("com.mivorio.dev161394.app211919.extra.AUTOPLAY", false);
		String filePath = file.getAbsolutePath();
		Intent downloaded = new Intent();
		downloaded.setAction("com.mivorio.dev161394.app211919.FileDownloader.broadcast.DOWNLOADED");
		downloaded.addCategory(Intent.CATEGORY_DEFAULT);
		downloaded.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI",fromUri);
		downloaded.putExtra("com.mivorio.dev161394.app211919.extra.TO_PATH",filePath);
		downloaded.putExtra("com.mivorio.dev161394.app211919.extra.AUTOPLAY",autoplay);
		sendBroadcast(downloaded);

	}


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (action != null && action.equals("com.mivorio.dev161394.app211919.FileDownloader.action.CANCEL")) {
        String uri = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FROM_URI");
        // && binds tighter than ||, so a null URI cancels whatever is running. Otherwise the URI
        // must be non-empty and equal to fromUri, and an empty string never matches.
        if (uri == null || uri.length() > 0 && uri.equals(fromUri)) {
          cancelled = true;
          if (downloadListener != null)
            downloadListener.cancelled = true;
          sendCancelled(fromUri);
          // Stopping the service leads to onDestroy, which sets the same flags again.
          stopSelf();
        }
        // A cancel request is handled here and never queued for onHandleIntent.
        return START_NOT_STICKY;
      }
    }
    // Any other intent is queued and handled later, one at a time, by onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }
}
