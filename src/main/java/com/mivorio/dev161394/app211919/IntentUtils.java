package com.mivorio.dev161394.app211919;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class IntentUtils {
	// Throws ActivityNotFoundException when nothing can open the URL.
	static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
