/*
 * Runs playlist jobs in the background: reading a saved playlist file from app storage, building a
 * full playlist from string-array resources, and writing a playlist back to a file. Each job is
 * started by an intent action and answered by a broadcast. Intents are handled one at a time on
 * the IntentService worker thread, while cancel requests are acted on in onStartCommand on the
 * main thread. The volatile fields carry the current file task, builder and cancel flag between
 * those two threads. Every step records progress through setStatus, which keeps the status in
 * memory and in shared preferences, where the static helpers read it back from any context
 * wrapper.
 */
package com.mivorio.dev161394.app211919;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio8995_PlaylistManager extends IntentService {


    public static final String PLAYLIST_MANAGER_PREFS =
            "com.mivorio.dev161394.app211919.Radio8995.PlaylistManager";
    public static final String STATUS_PREF_KEY = "STATUS";

    public static final String ACTION_LOAD =
            "com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.action.CANCEL";

    public static final String EXTRA_PREFIX =
            "com.mivorio.dev161394.app211919.PlaylistManager.extra.";
    public static final String EXTRA_PLAYLIST = EXTRA_PREFIX + "PLAYLIST";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the max age a load uses when its intent carries no
     * EXTRA_MAX_AGE_MILLISECS.
     */
    public static final long MAX_AGE_MILLISECS_1_DAY = 24L * 60 * 60 * 1000;

    public static final String BROADCAST_PREFIX =
            "com.mivorio.dev161394.app211919.Radio8995.PlaylistManager.broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Last value passed to setStatus; broadcastError and the not-loaded broadcast copy its name
     * into EXTRA_STATUS, so callers set the status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and save, and read from the main thread by onStartCommand and
     * onDestroy so they can flag the running task as cancelled.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Replaced by each expand and kept afterwards, so the load branch also sees a builder
     * cancelled during an earlier expand.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a cancel intent and never cleared in this class, so later load and expand
     * intents handled by the same service instance report cancellation.
     */
    private volatile boolean cancelled;


    public Radio8995_PlaylistManager() {
        super("Radio8995_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a pending or running file task outside SAVING
        // is flagged cancelled.
        if (status != PlaylistStatus.SAVING
                && playlistFile != null
                && (playlistFile.state == TaskState.PENDING || playlistFile.state == TaskState.RUNNING)) {

            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS_1_DAY);
                // A null or empty file name skips the read entirely and goes to ERROR_LOADING with
                // an error broadcast.
                if (fileName != null && ! "".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Cancellation is checked after the read returns, so a cancel wins even when a
                    // playlist was produced, and nothing is broadcast as loaded.
                    if ( cancelled
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError( fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_PLAYLIST, playlist);
                            i.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(i);
                        }
                    } else {
                        // Reached when the read gave no playlist without a cancel: EXTRA_STATUS
                        // then carries STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the
                        // file task ended in its ERROR state, because loadPlaylist sets no status
                        // for that case.
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(i);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist in = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String playlistId = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String fileName = null;
                boolean saveAfterExpanding = false;
                if (in != null) {
                    playlistId = in.getId();
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: with the flag true, a null file name still passes this test, since
                    // "" is not null, and savePlaylist later reports ERROR_SAVING; an empty name
                    // turns the save off.
                    saveAfterExpanding = ! "".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, in.getId());
                        return;
                    } else if (in != null) {
                        Resources rs = getResources();
                        if (rs != null) {
                            // Stored in the field before building so a cancel arriving on the main
                            // thread can call cancel on it while addTracks and build run.
                            expander = new PlaylistBuilder(in.getId(), in.getTitle());
                            if (expander != null) {
                                // Each of the four ids must name a string-array resource;
                                // Resources.getStringArray throws Resources.NotFoundException
                                // otherwise, including for the default 0 used when an extra is
                                // absent.
                                String[] files = rs.getStringArray(filesResId);
                                String[] titles = rs.getStringArray(titlesResId);
                                String[] descriptions = rs.getStringArray(descriptionsResId);
                                String[] trackTypes = rs.getStringArray(trackTypesResId);
                                playlist = expander.setDescription(in.getDescription()).
                                        setRepeatMode(in.getRepeatMode()).
                                        setPlaylistMode(in.getPlaylistMode()).
                                        setImageUrl(in.getImageUrl()).
                                        addTracks(files, titles,
                                                descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                }
                // a missing playlist is always reported as an expanding error
                if (in != null && expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    // Set before the broadcast so receivers that call isExpanding already see
                    // false.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlist != null) {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_PLAYLIST, playlist);
                        i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(i);
                    }
                    // The save runs on the same worker thread after the EXPANDED broadcast, so the
                    // status then moves on to SAVING and then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // No checks here; savePlaylist itself turns a null playlist or a null or empty
                // name into ERROR_SAVING.
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // do nothing here
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // the job already running; in onHandleIntent it would be seen only after that job
        // returned.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop, which leads to onDestroy cancelling any remaining task
            // once the worker finishes.
            stopSelf();
        }
        // The cancel intent is still queued here, and its branch in onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the read succeeds and the file is fresh enough; otherwise null,
     * with status STALE, NOT_FOUND or ERROR_LOADING, or left at LOADING when the file task ended
     * cancelled or in error.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist pl = null;
        boolean error = false;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before the read so the time spent reading does not count toward the file's
                // age.
                long now = System.currentTimeMillis();
                playlistFile.read(this, fileName);
                if (playlistFile.isCancelled() || playlistFile.state == TaskState.ERROR) error = true;
                if ( ! error ) {
                                        long savedAgeNow = now - playlistFile.timestamp;
                    // A max age of zero or less turns the check off. Example with the default day:
                    // a timestamp 30 hours old gives 108,000,000 > 86,400,000, so STALE; a
                    // timestamp in the future gives a negative age and is also STALE.
                    if (maxAgeMillisecs > 0 && ( savedAgeNow < 0 || savedAgeNow > maxAgeMillisecs )) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        pl = new Playlist(playlistFile, this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        if ( playlist != null
                && fileName != null
                && ! "".equals(fileName)) {

            setStatus(PlaylistStatus.SAVING);
            // Replaces the field so onDestroy sees this save's task; its state moves RUNNING, then
            // DONE or ERROR.
            playlistFile = new PlaylistFile(playlist);
            try {
                if ( playlistFile != null ) {
                    playlistFile.state = TaskState.RUNNING;
                    DataOutputStream dos = null;
                    try {
                        // MODE_PRIVATE writes into the app's private files directory, replacing
                        // any earlier file of the same name.
                        dos = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE)));
                        playlistFile.write(dos);
                        playlistFile.state = TaskState.DONE;
                    } catch (IOException ioe) {
                        playlistFile.state = TaskState.ERROR;
                        // Rethrown so the outer catch sets ERROR_SAVING and sends the error
                        // broadcast.
                        throw ioe;
                    } finally {
                        // If flush or close throws, the outer catch still reports ERROR_SAVING,
                        // even though the task state may already be DONE; close runs either way.
                        if ( dos != null ) {
                            try {
                                dos.flush();
                            } finally {
                                dos.close();
                            }
                        }
                    }
                    // Reached only after the stream has been flushed and closed without an
                    // exception.
                    setStatus(PlaylistStatus.SAVED);

                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_SAVED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(i);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        } else {
            // Null playlist, or null or empty name: no file is touched.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * commit writes synchronously, so the stored value is in place before this method returns and
     * before any broadcast that follows, and getStatus called from other components reads it.
     */
    private void setStatus( PlaylistStatus newStatus ) {
        status = newStatus;
        SharedPreferences prefs
                = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS_PREF_KEY, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Load and save errors pass only the file name, expand errors only the playlist id; a null
     * argument leaves that extra out.
     */
    private void broadcastError( String fileName, String playlistId ) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            i.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(i);
    }

    static boolean isExpanding( ContextWrapper c ) {
        PlaylistStatus status = getStatus(c);
        // True only while an expand is under way, not during a save that follows it.
        return ( status == PlaylistStatus.EXPANDING );
    }

    static boolean isLoading( ContextWrapper c ) {
        PlaylistStatus status = getStatus(c);
        // Counts EXPANDING as loading too, so it is true through both phases.
        return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
    }

    static boolean isSaving( ContextWrapper c ) {
        PlaylistStatus status = getStatus(c);
        // Also counts EXPANDING as saving.
        return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
    }

    /**
     * Reads the value stored by setStatus, so it reflects the last step of any service instance;
     * UNKNOWN when nothing has been stored yet.
     */
    private static PlaylistStatus getStatus( ContextWrapper c ) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = c.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
        if ( prefs != null && prefs.contains(STATUS_PREF_KEY) ) {
            // valueOf turns the stored constant name back into the enum.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
}
