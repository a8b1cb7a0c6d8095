package com.mivorio.dev161394.app211919;

import android.os.AsyncTask;

import java.io.File;

// Deletes the file at params[0] and tells the callback once it is gone.
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteCallback callback;

	DeleteFileTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return new File(params[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		if (deleted)
			callback.onDeleted();
	}
}
