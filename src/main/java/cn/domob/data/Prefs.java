/*
 * Holds the app id and key process-wide in static fields, null until set; HttpRequest sends both
 * with every request, and Initializer requires the id.
 */
package cn.domob.data;

/**
 * 开发者的appId与appKey
 */
public class Prefs {

	private static String appId;
	private static String appKey;

	public static String getAppId() {
		return appId;
	}

	public static void setAppId(String id) {
		appId = id;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static void setAppKey(String key) {
		appKey = key;
	}
}
