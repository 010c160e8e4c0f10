/*
 * Refuses to construct without an app id; start creates the client id if needed and sets the
 * static initialized flag.
 */
package cn.domob.data;

import android.content.Context;

/**
 * 首次使用时的初始化
 */
public class Initializer {

	public static boolean initialized = false;
	private Context context;

	public Initializer(Context context) throws ConfigException {
		if (StringUtil.isEmpty(Prefs.getAppId())) {
			throw new ConfigException("app id is empty");
		}
		this.context = context;
	}

	public void start() {
		DeviceInfo.getClientId(context);
		initialized = true;
	}
}
