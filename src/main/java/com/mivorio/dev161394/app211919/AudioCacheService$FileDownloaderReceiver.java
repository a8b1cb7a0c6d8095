/*
 * Mirrors downloader progress into the service's cache map, keyed by the source URI, and
 * re-broadcasts it under the cache's own actions. An event is ignored unless its key is non-empty
 * and already present in the cache. DOWNLOADING and DOWNLOADED update the item and notify
 * listeners with the target path. CANCELLED only records the status. ERROR records the status and
 * forwards the message when one is supplied.
 */
package com.mivorio.dev161394.app211919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver class to receive Downloader Broadcast Intents
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service) {
      this.service = service;
   }

   // Called when the BroadcastReceiver gets an Intent it's registered to receive
   @Override
   public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev161394.app211919.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
         final String fromKey = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FROM_URI");
         if (fromKey != null && fromKey.length() > 0 && service.cache.containsItem(fromKey)) {
            final String toPath = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.TO_PATH");
            service.cache.setStatus(fromKey, CacheState.DOWNLOADING);

            service.broadcastDownloading(fromKey, toPath);
         }
      }
      // This starts a fresh if rather than an else-if. Because the action strings differ, at most
      // one branch still runs per intent.
      if ("com.mivorio.dev161394.app211919.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
         final String fromKey = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FROM_URI");
         if (fromKey != null && fromKey.length() > 0 && service.cache.containsItem(fromKey)) {
            final String toPath = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.TO_PATH");
            // hasFile is set before the status, so an item never reads DOWNLOADED while its
            // hasFile flag is still false.
            service.cache.setHasFile(fromKey, true);
            service.cache.setStatus(fromKey, CacheState.DOWNLOADED);

            // The autoplay flag is passed through unchanged from the request made in download,
            // defaulting to false when absent.
            final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev161394.app211919.extra.AUTOPLAY", false);
            service.broadcastDownloaded(fromKey, toPath, autoplay);
         }
      } else if ("com.mivorio.dev161394.app211919.FileDownloader.broadcast.CANCELLED".equals(action)) {
         final String fromKey = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FROM_URI");
         if (fromKey != null && fromKey.length() > 0 && service.cache.containsItem(fromKey)) {
            // A cancellation is only recorded; no broadcast is sent from this branch.
            service.cache.setStatus(fromKey, CacheState.CANCELLED);
         }
      } else if ("com.mivorio.dev161394.app211919.FileDownloader.broadcast.ERROR".equals(action)) {
         final String fromKey = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FROM_URI");
         if (fromKey != null && fromKey.length() > 0 && service.cache.containsItem(fromKey)) {
            service.cache.setStatus(fromKey, CacheState.ERROR);

            // A non-empty message is sent together with the key. Otherwise the generic error
            // broadcast goes out, which names no file.
            final String error = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.ERROR_MESSAGE");
            if (error != null && error.length() > 0) {
               service.broadcastErrorMessage(fromKey, error);
            } else {
               service.broadcastError();
            }
         }
      }
   }
}
