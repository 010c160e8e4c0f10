/*
 * Keeps one process-wide controller that remembers downloaded ads by package name and listens for
 * package installs. When a remembered package is installed, it tells the listener, then starts the
 * app and reports it activated. getInstance gives null until init has run.
 */
package cn.domob.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.domob.data.AdInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 等待下载的应用被安装, 然后启动它
 */
public class DownloadController {

	public interface DownloadListener {
		void onInstallSuccess(AdInfo info);

		void onActivated(AdInfo info);
	}

	private static DownloadController instance;
	private DownloadListener listener;
	private final Map<String, AdInfo> downloads = new ConcurrentHashMap<String, AdInfo>();

	public static synchronized void init(Context context, DownloadListener listener) {
		if (instance == null) {
			instance = new DownloadController();
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			// The receiver is registered only once, on the application context, so later init
			// calls only replace the listener.
			context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					instance.onPackageAdded(context, intent.getData().getSchemeSpecificPart());
				}
			}, filter);
		}
		instance.listener = listener;
	}

	public static DownloadController getInstance() {
		return instance;
	}

	public void addDownload(AdInfo info) {
		// A second ad with the same package replaces the first. A null package name throws, as
		// ConcurrentHashMap takes no null keys.
		downloads.put(info.getPackageName(), info);
	}

	private void onPackageAdded(Context context, String packageName) {
		// Removing the entry means each added download reports at most one install, and packages
		// never added are ignored.
		AdInfo info = downloads.remove(packageName);
		if (info == null) {
			return;
		}
		listener.onInstallSuccess(info);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch != null) {
			context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			listener.onActivated(info);
		}
	}
}
