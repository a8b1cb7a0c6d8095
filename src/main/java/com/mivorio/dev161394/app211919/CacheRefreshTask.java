/*
 * Runs in the background to reconcile the activity's playlist with the cache service. It marks
 * entries uncached when their files can no longer be reached, and syncs each entry's state with
 * what the audio service is doing. doInBackground returns whether anything changed, and
 * onPostExecute refreshes the list adapter only in that case. Both methods read activity without a
 * null check, so the caller must set it before calling execute.
 */
package com.mivorio.dev161394.app211919;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

    /**
     * Set by the caller, then read on the background thread and again on the UI thread.
     */
    Radio8995 activity;

    protected final void onCancelled() {
    }

    /**
     * When the playlist or the cache service is null, this returns false and changes nothing.
     */
    protected final Object doInBackground(Object params[]) {
        boolean changed = false;
        if(activity.playlist != null && activity.audioCacheService != null) {
	        String storageState = Environment.getExternalStorageState();
	        boolean storageAvailable;
	        // A read-only mount still counts as available. Any other state makes every cached
	        // entry in the loops below be marked as having no file.
	        if(Environment.MEDIA_MOUNTED.equals(storageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState))
	            storageAvailable = true;
	        else
	            storageAvailable = false;
	        boolean autoCache = CachePolicy.isAutoCacheEnabled();
	        if(activity.audioService != null) {
	            // The service's current item is used only when the service holds this same
	            // playlist; otherwise an empty item is compared instead.
	            boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
	            AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
	            int count = activity.playlist.getCount();
	            // isCancelled is checked before each item, so a cancel stops the work between
	            // items.
	            for(int i = 0; i < count && !isCancelled(); i++) {
	                AudioItem item = activity.playlist.getItem(i);
	                if(item != null) {
	                    String url = item.getUri();
	                    boolean isCurrent = AudioItem.isSame(item, currentItem);
	                    if(activity.audioCacheService.containsItem(url)) {
	                        CacheItem cacheItem = activity.audioCacheService.getItem(url);
	                        // A cached entry whose file is no longer reachable is marked uncached.
	                        if(cacheItem.isCached() && (!storageAvailable || !activity.isCachedFile(url))) {
	                            activity.audioCacheService.setHasFile(url, false);
	                            changed = true;
	                        }
	                        CacheState cacheState = cacheItem.getState();
	                        // With auto cache on, a QUEUED entry starts a download only if the
	                        // item is downloadable and has no file yet. Because of the else, a
	                        // QUEUED entry is never set to STOPPED here.
	                        if(autoCache && cacheState == CacheState.QUEUED) {
	                            if(item.isDownloadable() && !cacheItem.isCached())
	                                activity.audioCacheService.download(item.getUri(), false, false);
	                        } else
	                        if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
	                            activity.audioCacheService.setStatus(url, CacheState.STOPPED);
	                            changed = true;
	                        }
	                    }
	                    // The current item becomes STREAMING or PLAYING while the service plays
	                    // and PAUSED while it is paused; otherwise its state is left unchanged.
	                    if(samePlaylist && isCurrent) {
	                        if(activity.audioService.isPlaying()) {
	                            if(activity.audioService.isStreaming()) {
	                                activity.audioCacheService.setStatus(url, CacheState.STREAMING);
	                                changed = true;
	                            } else {
	                                activity.audioCacheService.setStatus(url, CacheState.PLAYING);
	                                changed = true;
	                            }
	                        } else
	                        if(activity.audioService.isPaused()) {
	                            activity.audioCacheService.setStatus(url, CacheState.PAUSED);
	                            changed = true;
	                        }
	                    }
	                }
	            }
	        } else {
	            // Without an audio service only the missing-file check runs, and no playback state
	            // is touched.
	            int count = activity.playlist.getCount();
	            for(int i = 0; i < count && !isCancelled(); i++) {
	                AudioItem item = activity.playlist.getItem(i);
	                if(item != null) {
	                    String url = item.getUri();
	                    if(activity.audioCacheService.containsItem(url) && activity.audioCacheService.getItem(url).isCached() && (!storageAvailable || !activity.isCachedFile(url))) {
	                        activity.audioCacheService.setHasFile(url, false);
	                        changed = true;
	                    }
	                }
	            }
	        }
        }
        // The flag is boxed because this raw AsyncTask passes results as Object.
        return new Boolean(changed);
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // After a cancel, or when no entry changed, the list is not redrawn.
        if(!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
