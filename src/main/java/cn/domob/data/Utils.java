package cn.domob.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils extends StringUtil {

	public static String getPublisherId() {
		return Prefs.getAppId();
	}

	/**
	 * @return a VIEW intent for the uri if an activity takes it, else null
	 */
	public static Intent resolveIntent(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Checking first lets callers skip startActivity, which throws ActivityNotFoundException
		// when nothing handles the uri.
		return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
	}
}
