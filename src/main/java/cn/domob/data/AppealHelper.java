/*
 * Singleton keeping what an appeal needs in its own preferences file. The email sits under one
 * key, and each ad has a small JSON object with pkg and apk fields under "ad_" plus its id.
 * getAppealInfo gathers these into one object.
 */
package cn.domob.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申诉所需的信息: 邮箱, 每个广告的包名与APK路径
 */
public class AppealHelper {

	private static final String KEY_EMAIL = "email";
	private static final AppealHelper instance = new AppealHelper();

	public static AppealHelper getInstance() {
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("domob_appeal", Context.MODE_PRIVATE);
	}

	public void saveEmail(Context context, String email) {
		prefs(context).edit().putString(KEY_EMAIL, email).commit();
	}

	public void recordPackage(Context context, String id, String packageName) {
		record(context, id, "pkg", packageName);
	}

	public void recordApkPath(Context context, String id, String apkPath) {
		record(context, id, "apk", apkPath);
	}

	/**
	 * Merges into the ad's existing object: recordPackage(c, "7", "p") then recordApkPath(c, "7",
	 * "f") leave ad_7 as {"pkg":"p","apk":"f"}. Synchronized so two writes don't overwrite each
	 * other.
	 */
	private synchronized void record(Context context, String id, String name, String value) {
		try {
			JSONObject ad = new JSONObject(prefs(context).getString("ad_" + id, "{}"));
			prefs(context).edit().putString("ad_" + id, ad.put(name, value).toString()).commit();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return {"email": ..., "ads": {id: {"pkg": ..., "apk": ...}}}
	 */
	public JSONObject getAppealInfo(Context context) {
		try {
			JSONObject ads = new JSONObject();
			for (String key : prefs(context).getAll().keySet()) {
				if (key.startsWith("ad_")) {
					// Drops the three-character "ad_" prefix so ads are keyed by id.
					ads.put(key.substring(3), new JSONObject(prefs(context).getString(key, "{}")));
				}
			}
			return new JSONObject().put(KEY_EMAIL, prefs(context).getString(KEY_EMAIL, "")).put("ads", ads);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean shouldHideVideo(Context context) {
		// True whenever external storage is not mounted.
		return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
