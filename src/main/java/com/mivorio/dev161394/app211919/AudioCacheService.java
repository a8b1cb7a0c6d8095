/*
 * Background service that owns one cache map of audio items and answers CacheStore calls on it,
 * returning defaults or doing nothing once the map is null. Downloads, cache loading and cache
 * saving are handed to other services started by Intents. Three receivers registered in onCreate
 * follow their progress and write back into the fields shared here. Only one cache file is held at
 * a time: requestCache saves the loaded file before loading another, and the saver receiver starts
 * the pending load when the save reports back. Every outcome is re-sent as an AudioCache broadcast
 * with CATEGORY_DEFAULT.
 */
package com.mivorio.dev161394.app211919;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
   private final Handler handler = new Handler();
   /**
    * Name of the file whose load is in flight, or "" when none. It is null until onCreate sets it.
    * It is written by loadCache and cleared by the loader receiver.
    */
   String loadingFile;
   /**
    * File whose contents are in cache. "" means nothing is loaded yet, so requestCache loads the
    * requested file directly.
    */
   String loadedFile = ""; 
   /**
    * File to load once the current save of loadedFile reports back; "" when nothing is waiting.
    */
   String pendingFile = "";
   boolean loading;
   /**
    * Name of the file whose save is in flight, or "" when none. It guards saveCache against
    * starting the same save twice.
    */
   String savingFile;
   boolean saving;

   private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
   private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
   private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

   /**
    * Only stored here by setListener; it is never attached to the map itself.
    */
   CacheListener cacheListener;
  
   /**
    * Replaced by the loader receiver on each successful load and set to null in onDestroy, which
    * is why every wrapper below checks it.
    */
   CacheStore cache = new AudioCacheMap();

   /**
    * From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED keeps broadcasts from other
    * apps away from these receivers. Older versions use the two-argument form.
    */
   private void registerLocalReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         registerReceiver(receiver, filter);
      }
   }

   /**
    * A save of the same file already in flight is not restarted. A different filename starts a
    * second save and replaces savingFile, so only the newer save's result is accepted by the saver
    * receiver.
    */
   private void saveCache(final String filename) {
      if ((filename != null && filename.length() > 0)
         && cache != null && !filename.equals(savingFile)) {

         final Intent saveCache = new Intent(this, AudioCacheSaver.class);
         // The map is parcelled into the intent, so cache must be an AudioCacheMap here.
         saveCache.putExtra("com.mivorio.dev161394.app211919.extra.AUDIO_CACHE", (AudioCacheMap) cache);
         saveCache.putExtra("com.mivorio.dev161394.app211919.extra.FILENAME", filename);
         saving = true;
         savingFile = filename;
         startService(saveCache);
      }
   }

   /**
    * Package-visible so the saver receiver can start a pending load. A load of the file already
    * being loaded is not started again.
    */
   final void loadCache(final String filename) {
      if ((filename != null && filename.length() > 0)
         && cache != null && !filename.equals(loadingFile)) {
         final Intent loadCache = new Intent(this, AudioCacheLoader.class);
         loadCache.putExtra("com.mivorio.dev161394.app211919.extra.FILENAME", filename);
         loading = true;
         loadingFile = filename;
         startService(loadCache);

         // A load started directly for the pending file satisfies that pending request, so it is
         // cleared here too.
         if (filename.equals(pendingFile)) {
            pendingFile = "";
         }
      }
   }

   /**
    * With loadedFile "" and a request for "b.dat", b.dat loads at once. With loadedFile "a.dat",
    * pendingFile becomes "b.dat" and a.dat is saved; b.dat loads only when the saver receiver
    * hears back for a.dat. Requesting "a.dat" again just cancels any pending switch.
    */
   public final void requestCache(final String filename) {
      if (filename != null && filename.length() > 0) {
         if (loadedFile == null || loadedFile.length() == 0) {
            loadCache(filename);
         } else if (!filename.equals(loadedFile)) {
            pendingFile = filename;
            saveCache(loadedFile);
         } else {
            pendingFile = "";
         }
      }
   }

   @Override
   public final CacheItem getItem(final String key) {
      // Readers here and below fall back to an empty item, false, NONE or "" once onDestroy has
      // nulled the cache.
      return (cache != null ? cache.getItem(key) : CacheItem.empty());
   }

   @Override
   public final boolean containsItem(final String key) {
      return (cache != null ? cache.containsItem(key) : false);
   }

   @Override
   public final boolean hasFile(final String key) {
      return (cache != null ? cache.hasFile(key) : false);
   }

   @Override
   public final CacheState getStatus(final String key) {
      return (cache != null ? cache.getStatus(key) : CacheState.NONE);
   }

   @Override
   public final String getFilePath(final String key) {
      return (cache != null ? cache.getFilePath(key) : "");
   }

   @Override
   public final String getTempPath(final String key) {
      return (cache != null ? cache.getTempPath(key) : "");
   }

   @Override
   public final String createPath(final String key) {
      return (cache != null ? cache.createPath(key) : "");
   }

   @Override
   public final String getCachePath() {
      return (cache != null ? cache.getCachePath() : "");
   }

   @Override
   public final void setListener(final CacheListener listener) {
      // The map keeps the ServiceCacheListener installed in onCreate; this only records the
      // caller's listener in the field.
      cacheListener = listener;
   }

   /**
    * Writers here and below become no-ops when the cache is null.
    */
   @Override
   public final void setHasFile(final String key, final boolean hasFile) {
      if (cache != null) {
         cache.setHasFile(key, hasFile);
      }
   }

   @Override
   public final void setStatus(final String key, final CacheState status) {
      if (cache != null) {
         cache.setStatus(key, status);
      }
   }

   @Override
   public final void setPosition(final String key, final int position) {
      if (cache != null) {
         cache.setPosition(key, position);
      }
   }

   @Override
   public final void setPositionAndStatus(final String key, final int position, final CacheState status) {
      if (cache != null) {
         cache.setPositionAndStatus(key, position, status);
      }
   }

   @Override
   public final void setPath(final String key, final String tempPath) {
      if (cache != null) {
         cache.setPath(key, tempPath);
      }
   }

   /**
    * Returns true when the file is already cached or a download was started. Returns false for a
    * null cache, an empty key, or unavailable storage.
    */
   public final boolean download(final String fromKey, final boolean overwrite, final boolean autoplay) {
      if (cache == null || fromKey == null || fromKey.length() <= 0) {
         return false;
      }
      // The hasFile flag alone is not trusted. If the flag is set but the file is missing on disk,
      // the code falls through and downloads again.
      if (!overwrite && cache.hasFile(fromKey)) {
         final String toPath = cache.getFilePath(fromKey);
         final File toFile = new File(toPath);
         if (toFile.exists()) {
            // An existing file only needs its status set to READY and an ALREADY_IN_CACHE
            // broadcast; no downloader is started.
            cache.setStatus(fromKey, CacheState.READY);
            final Intent intent = new Intent();
            intent.setAction("com.mivorio.dev161394.app211919.AudioCache.broadcast.ALREADY_IN_CACHE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI", fromKey);
            intent.putExtra("com.mivorio.dev161394.app211919.extra.TO_PATH", toPath);
            intent.putExtra("com.mivorio.dev161394.app211919.extra.AUTOPLAY", autoplay);
            sendBroadcast(intent);
            return true;
         }
      }
      if (!CachePolicy.isStorageAvailable()) {
         return false;
      }
      // The item is marked QUEUED before its path is created. The downloader receiver moves it to
      // DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
      cache.setStatus(fromKey, CacheState.QUEUED);
      final File cachePath = new File(cache.getCachePath());
      cachePath.mkdirs();
      final String toPath = cache.createPath(fromKey);
      cache.setPath(fromKey, toPath);

      // launch file downloader

      final Intent intent = new Intent(this, FileDownloader.class);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI", fromKey);
      // TO_PATH is read back through getFilePath after setPath, so the downloader gets whatever
      // path the map now reports for the key.
      intent.putExtra("com.mivorio.dev161394.app211919.extra.TO_PATH", cache.getFilePath(fromKey));
      intent.putExtra("com.mivorio.dev161394.app211919.extra.ACCEPT_HEADER", "audio/*");
      intent.putExtra("com.mivorio.dev161394.app211919.extra.AUTOPLAY", autoplay);
      // The overwrite argument only controls the cache check above; the downloader always receives
      // false.
      intent.putExtra("com.mivorio.dev161394.app211919.extra.OVERWRITE", false);
      // text/html is the single type listed as unacceptable for the downloader.
      final ArrayList<String> unacceptableTypes = new ArrayList<String>();
      unacceptableTypes.add("text/html");
      intent.putStringArrayListExtra("com.mivorio.dev161394.app211919.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
      startService(intent);

      return true;
   }

   /**
    * A CANCEL action goes to the downloader only for an item in the DOWNLOADING state. Items in
    * any other state, including QUEUED, send nothing.
    */
   public final void cancelDownload(final String fromKey) {
      if (cache != null && fromKey != null && fromKey.length() > 0) {
         final CacheState status = cache.getStatus(fromKey);
         if (status == CacheState.QUEUED) {
         } else if (status == CacheState.DOWNLOADING) {
            final Intent cancelDownload = new Intent(
               "com.mivorio.dev161394.app211919.FileDownloader.action.CANCEL");
            cancelDownload.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI", fromKey);
            // Setting the package makes this service intent resolvable within the app, as implicit
            // service intents are rejected on API 21 and later.
            cancelDownload.setPackage(getPackageName());
            startService(cancelDownload);
         }
      }
   }

   /**
    * Returns false when nothing can be deleted. Otherwise returns true, including when the stored
    * path is empty and nothing is done.
    */
   public final boolean deleteItem(final String fromKey) {
      if (cache == null || fromKey == null || fromKey.length() <= 0
         || !CachePolicy.isStorageAvailable() || !cache.hasFile(fromKey)) {
         return false;
      }
      final String toPath = cache.getFilePath(fromKey);
      if (toPath != null && toPath.length() > 0) {
         final File toFile = new File(toPath);
         // An existing file is deleted asynchronously by DeleteFileTask, with DeleteCallback
         // carrying the key and path. If the file is already gone, the flags are corrected at once
         // to no file and READY.
         if (toFile.exists()) {
            final DeleteFileTask deleteFileTask = new DeleteFileTask(new DeleteCallback(this,
               fromKey, toPath));
            deleteFileTask.execute(new String[] { toPath });
         } else {
            cache.setHasFile(fromKey, false);
            cache.setStatus(fromKey, CacheState.READY);
         }
      }
      return true;
   }

   /**
    * The status travels as the enum's name string, and the key goes under FILE rather than
    * FROM_URI.
    */
   final void broadcastStatusChange(final String fromKey, final CacheState status) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev161394.app211919.AudioCache.broadcast.STATUS_CHANGE");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.STATUS", status.name());
      intent.putExtra("com.mivorio.dev161394.app211919.extra.FILE", fromKey);
      sendBroadcast(intent);
   }

   final void broadcastDeleted(final String fromKey, final String tempPath) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev161394.app211919.AudioCache.broadcast.DELETED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI", fromKey);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.TO_PATH", tempPath);
      sendBroadcast(intent);
   }

   final void broadcastDownloading(final String fromKey, final String toPath) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev161394.app211919.AudioCache.broadcast.DOWNLOADING");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI", fromKey);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.TO_PATH", toPath);
      sendBroadcast(intent);
   }

   final void broadcastDownloaded(final String fromKey, final String toPath,
      final boolean autoplay) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev161394.app211919.AudioCache.broadcast.DOWNLOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.FROM_URI", fromKey);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.TO_PATH", toPath);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.AUTOPLAY", autoplay);
      sendBroadcast(intent);
   }

   /**
    * All three ERROR broadcasts share one action and differ only in extras. This one names no
    * file, sending "" under FILE.
    */
   final void broadcastError() {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev161394.app211919.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.FILE", "");
      sendBroadcast(intent);
   }

   final void broadcastErrorMessage(final String fromKey, final String errorMessage) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev161394.app211919.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.ERROR_MESSAGE", errorMessage);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.FILE", fromKey);
      sendBroadcast(intent);
   }

   final void broadcastErrorFile(final String fromKey) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev161394.app211919.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.FILE", fromKey);
      sendBroadcast(intent);
   }

   final void broadcastSaved(final String filename) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev161394.app211919.AudioCache.broadcast.SAVED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.FILENAME", filename);
      sendBroadcast(intent);
   }

   final void broadcastCancelled(final String filename) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev161394.app211919.AudioCache.broadcast.CANCELLED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.FILENAME", filename);
      sendBroadcast(intent);
   }

   final void broadcastLoaded(final String filename) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev161394.app211919.AudioCache.broadcast.LOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev161394.app211919.extra.FILENAME", filename);
      sendBroadcast(intent);
   }

   /**
    * A missing map or the shared EMPTY map is replaced with a fresh one before the listener is
    * attached. This way the listener is never set on the shared EMPTY instance.
    */
   @Override
   public void onCreate() {
      if (cache == null || cache == AudioCacheMap.EMPTY) {
         cache = new AudioCacheMap();
      }
      cache.setListener(new ServiceCacheListener(this));

      // Each receiver is created and registered at most once. The saving and loading state is
      // reset at the same step so stale names cannot match incoming results.
      if (downloaderReceiver == null) {
         // Construct an IntentFilter
         final IntentFilter filter = new IntentFilter("com.mivorio.dev161394.app211919.FileDownloader.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev161394.app211919.FileDownloader.broadcast.DOWNLOADING");
         filter.addAction("com.mivorio.dev161394.app211919.FileDownloader.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev161394.app211919.FileDownloader.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
         if (downloaderReceiver != null) {
            registerLocalReceiver(downloaderReceiver, filter);
         }
      }
      if (saverReceiver == null) {
         // Construct an IntentFilter
         final IntentFilter filter = new IntentFilter("com.mivorio.dev161394.app211919.AudioCacheSaver.broadcast.SAVED");
         filter.addAction("com.mivorio.dev161394.app211919.AudioCacheSaver.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev161394.app211919.AudioCacheSaver.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
         if (saverReceiver != null) {
            registerLocalReceiver(saverReceiver, filter);
            saving = false;
            savingFile = "";
         }
      }
      if (loaderReceiver == null) {
         // Construct an IntentFilter
         final IntentFilter filter = new IntentFilter("com.mivorio.dev161394.app211919.AudioCacheLoader.broadcast.LOADED");
         filter.addAction("com.mivorio.dev161394.app211919.AudioCacheLoader.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev161394.app211919.AudioCacheLoader.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
         if (loaderReceiver != null) {
            registerLocalReceiver(loaderReceiver, filter);
            loading = false;
            loadingFile = "";
         }
      }
   }

   /**
    * Receivers are unregistered first, which also clears savingFile. Because of that, the final
    * saveCache is never blocked by the duplicate check, though its result is no longer heard here.
    */
   @Override
   public void onDestroy() {
      if (downloaderReceiver != null) {
         unregisterReceiver(downloaderReceiver);
         downloaderReceiver = null;
      }
      if (saverReceiver != null) {
         unregisterReceiver(saverReceiver);
         saverReceiver = null;
         saving = false;
         savingFile = "";
      }
      if (loaderReceiver != null) {
         unregisterReceiver(loaderReceiver);
         loaderReceiver = null;
         loading = false;
         loadingFile = "";
      }

      // The save must run before cache is set to null, because saveCache does nothing without a
      // cache. If loadedFile is "", nothing is saved.
      saveCache(loadedFile);

      if (cache != null) {
         cache.setListener(null);
      }
      cache = null;
   }

   @Override
   public int onStartCommand(final Intent intent, final int flags, final int startId) {
      final String action = intent.getAction();
      if (action.equals("com.mivorio.dev161394.app211919.AudioCache.action.START")) {
         // nothing to do here
      } else if (action.equals("com.mivorio.dev161394.app211919.AudioCache.action.SAVE_CACHE")) {
         // A missing or empty filename falls back to the same default file name for saving and
         // loading.
         String filename = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FILENAME");
         if (filename == null || filename.length() == 0) {
            filename = "com.mivorio.dev161394.app211919_cache.dat";
         }
         saveCache(filename);
      } else if (action.equals("com.mivorio.dev161394.app211919.AudioCache.action.LOAD_CACHE")) {
         String loadFile = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FILENAME");
         if (loadFile == null || loadFile.length() == 0) {
            loadFile = "com.mivorio.dev161394.app211919_cache.dat";
         }
         loadCache(loadFile);
      } else if (action.equals("com.mivorio.dev161394.app211919.AudioCache.action.SET_ITEM")) {
         // nothing to do here
      } else if (action.equals("com.mivorio.dev161394.app211919.AudioCache.action.DOWNLOAD")) {
         // The return value of download is not reported back to the sender.
         download(intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FROM_URI"),
            intent.getBooleanExtra("com.mivorio.dev161394.app211919.extra.OVERWRITE", false),
            intent.getBooleanExtra("com.mivorio.dev161394.app211919.extra.AUTOPLAY", false));
      } else if (action.equals("com.mivorio.dev161394.app211919.AudioCache.action.DELETE")) {
         deleteItem(intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FROM_URI"));
      }
      // START_NOT_STICKY keeps the system from recreating the service with a null intent after it
      // is killed.
      return START_NOT_STICKY;
   }

   @Override
   public boolean onUnbind(final Intent intent) {
      // Returning true makes onRebind() get called when clients bind again.
      return true;
   }

   @Override
   public IBinder onBind(final Intent intent) {
      // Each bind gets a new ServiceBinder wrapping this service instance.
      return new ServiceBinder(this);
   }
}
