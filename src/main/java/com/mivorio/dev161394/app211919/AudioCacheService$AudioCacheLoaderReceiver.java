/*
 * Applies the outcome of a cache-file load to the owning service, but only when the reported
 * filename matches the service's loadingFile; results for any other file are ignored. On success
 * it installs the received cache map as the service's cache and clears a matching pendingFile. It
 * then re-broadcasts the result and marks loading as finished. Cancel and error outcomes only
 * re-broadcast and reset loadingFile and loading.
 */
package com.mivorio.dev161394.app211919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver class to receive Loader Broadcast Intents
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service) {
      this.service = service;
   }

   // Called when the BroadcastReceiver gets an Intent it's registered to receive
   @Override
   public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev161394.app211919.AudioCacheLoader.broadcast.LOADED".equals(action)) {
         final String filename = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FILENAME");
         // A result for a load that is no longer current is dropped. For example, a LOADED for
         // "a.dat" that arrives after loadingFile was reset to "" changes nothing.
         if (filename != null && filename.equals(service.loadingFile)) {
            service.loadedFile = filename;
            service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev161394.app211919.extra.AUDIO_CACHE");
            if (filename.equals(service.pendingFile)) {
               service.pendingFile = "";
            }
            // The listener set in the service's onCreate belongs to the map object just replaced,
            // so the new map needs its own listener.
            service.cache.setListener(new LoadCacheListener(this));
            service.broadcastLoaded(filename);
            service.loading = false;
            service.loadingFile = "";
         }
      } else if ("com.mivorio.dev161394.app211919.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
         final String filename = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FILENAME");
         if (filename != null && filename.equals(service.loadingFile)) {
            service.broadcastCancelled(filename);
            service.loading = false;
            service.loadingFile = "";
         }
      } else if ("com.mivorio.dev161394.app211919.AudioCacheLoader.broadcast.ERROR".equals(action)) {
         final String filename = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FILENAME");
         if (filename != null && filename.equals(service.loadingFile)) {
            service.broadcastError();
            service.loading = false;
            service.loadingFile = "";
         }
      }
   }
}
