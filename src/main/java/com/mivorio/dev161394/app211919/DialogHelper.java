package com.mivorio.dev161394.app211919;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** The radio's alarm dialog: a plain dialog with nothing to prepare. */
final class DialogHelper {
	private DialogHelper() {
	}

	static Dialog createDialog(Context context) {
		return new AlertDialog.Builder(context).create();
	}

	static void prepareDialog(Dialog dialog) {
	}
}
