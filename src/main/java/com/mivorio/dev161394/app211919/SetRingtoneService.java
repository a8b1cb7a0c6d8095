/*
 * Handles each request on IntentService's worker thread. It reads the track, its asset folder and
 * a RingtoneManager type from the intent extras, copies the sound into the public folder for that
 * type, and makes the copy that type's default. The result goes out as one broadcast in the
 * default category: RINGTONE_SET, or ERROR when the item is a live stream or the copy throws an
 * IOException.
 */
package com.mivorio.dev161394.app211919;

import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track to the folder where sounds of the asked RingtoneManager type live and makes it
 * that type's default sound. Answers with RINGTONE_SET, or ERROR for a live stream or a sound it
 * can't read.
 */
public class SetRingtoneService extends IntentService {
	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra("com.mivorio.dev161394.app211919.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("com.mivorio.dev161394.app211919.SetRingtoneService.AUDIO_FOLDER");
		int type = intent.getIntExtra("com.mivorio.dev161394.app211919.SetRingtoneService.RINGTONE_TYPE",
				RingtoneManager.TYPE_RINGTONE);
		// Starts as ERROR and changes only after both the copy and the default change succeed.
		String answer = "com.mivorio.dev161394.app211919.SetRingtoneService.ERROR";

		if (!item.getType().isLiveStream()) {
			String fileName = item.getUri();

			// Only assets get the folder prefix, so an asset "a.mp3" in folder "Radio" opens as
			// "Radio/a.mp3". Other items keep their URI and are read as a URL.
			if (item.isAsset() && folder != null && !"".equals(folder))
				fileName = folder + "/" + fileName;

			// Notification and alarm types have their own public folders. Any other type,
			// including the ringtone default, goes to Ringtones.
			File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_NOTIFICATION
					? Environment.DIRECTORY_NOTIFICATIONS
					: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES);
			// The copy is named after the last segment of the item's URI, so the folder prefix
			// never reaches the target name.
			File file = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());
			// The folder must exist before FileOutputStream opens the target file.
			dir.mkdirs();

			try {
				InputStream in = item.isAsset() ? getAssets().open(fileName) : new URL(fileName).openStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];

				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				for (int count; (count = in.read(buffer)) != -1;)
					out.write(buffer, 0, count);

				in.close();
				out.close();

				// Runs only after both streams are closed, so the default points at a finished
				// file.
				RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(file));
				answer = "com.mivorio.dev161394.app211919.SetRingtoneService.RINGTONE_SET";
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		sendBroadcast(new Intent(answer).addCategory(Intent.CATEGORY_DEFAULT));
	}
}
