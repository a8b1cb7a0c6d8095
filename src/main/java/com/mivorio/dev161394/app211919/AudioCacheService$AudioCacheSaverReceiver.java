/*
 * Finishes the second half of a cache switch: requestCache saves the loaded file first and keeps
 * the next file in pendingFile. When the save reports SAVED, CANCELLED or ERROR for the file named
 * in savingFile, this receiver re-broadcasts the outcome and clears the saving state. It then
 * starts loading the pending file. Reports for any other filename are ignored.
 */
package com.mivorio.dev161394.app211919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver class to receive Saver Broadcast Intents
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service) {
      this.service = service;
   }

   // Called when the BroadcastReceiver gets an Intent it's registered to receive
   @Override
   public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev161394.app211919.AudioCacheSaver.broadcast.SAVED".equals(action)) {
         final String filename = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FILENAME");
         if (filename != null && filename.equals(service.savingFile)) {
            service.broadcastSaved(filename);
            service.saving = false;
            service.savingFile = "";

            // The pending load starts whatever the save outcome was, so a failed or cancelled save
            // still leads to the switch.
            if (service.pendingFile != null && service.pendingFile.length() > 0) {
               service.loadCache(service.pendingFile);
               // loadCache clears pendingFile itself only when it starts a load. This clear also
               // drops the request when loadCache skips it, for example when the pending name
               // equals loadingFile.
               service.pendingFile = "";
            }
         }
      } else if ("com.mivorio.dev161394.app211919.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
         final String filename = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FILENAME");
         if (filename != null && filename.equals(service.savingFile)) {
            service.broadcastCancelled(filename);
            service.saving = false;
            service.savingFile = "";

            if (service.pendingFile != null && service.pendingFile.length() > 0) {
               service.loadCache(service.pendingFile);
               service.pendingFile = "";
            }
         }
      } else if ("com.mivorio.dev161394.app211919.AudioCacheSaver.broadcast.ERROR".equals(action)) {
         final String filename = intent.getStringExtra("com.mivorio.dev161394.app211919.extra.FILENAME");
         if (filename != null && filename.equals(service.savingFile)) {
            service.broadcastError();
            service.saving = false;
            service.savingFile = "";

            if (service.pendingFile != null && service.pendingFile.length() > 0) {
               service.loadCache(service.pendingFile);
               service.pendingFile = "";
            }
         }
      }
   }
}
