package com.mivorio.dev161394.app211919;

import android.os.AsyncTask;

/**
 * Base of the tasks that load a track's info for the radio's track info dialog.
 */
abstract class TrackInfoTask extends AsyncTask {
}
