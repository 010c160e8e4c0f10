/*
 * Gives each install a random UUID client id, made on the first call and stored in preferences.
 */
package cn.domob.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceInfo {

	private static final String KEY_CLIENT_ID = "cid";

	/**
	 * @return the client id, made once and kept
	 */
	public static synchronized String getClientId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("domob_device", Context.MODE_PRIVATE);
		String clientId = prefs.getString(KEY_CLIENT_ID, null);
		// Synchronized, so two first calls in one process can't create two ids.
		if (clientId == null) {
			clientId = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
		}
		return clientId;
	}
}
