/*
 * Downloads an ad's APK and then opens the package installer on it. A static set of ad ids spans
 * all tasks, so one ad downloads only once at a time. Its id leaves the set when the download
 * finishes or is cancelled, which allows a later retry.
 */
package cn.domob.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.domob.data.AdInfo;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载广告的APK, 完成后启动安装
 */
public class DownloadTask {

	public interface DownloadCallback {
		void onDownloadStart(AdInfo info);

		void onDownloadFinish(AdInfo info);

		void onDownloadFailed(AdInfo info);

		void onDownloadCancel(AdInfo info);

		void onDownloadRepeat(AdInfo info);

		void onDownloadPause(AdInfo info);

		void onDownloadResume(AdInfo info);
	}

	private static final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
	private Uri uri;
	private AdInfo info;
	private DownloadCallback callback;

	public DownloadTask(Context context, Uri uri, AdInfo info, DownloadCallback callback) {
		this.uri = uri;
		this.info = info;
		this.callback = callback;
	}

	/**
	 * Downloads the uri's url; a second start for an ad still downloading gives onDownloadRepeat.
	 */
	public void start(Context context) {
		if (!running.add(info.getId())) {
			callback.onDownloadRepeat(info);
			return;
		}
		final File apk = new File(context.getExternalFilesDir(null), info.getId() + ".apk");
		new cn.domob.core.download.DownloadTask(context, uri.getQueryParameter("url"), apk.getPath(), null,
				new cn.domob.core.download.DownloadTask.Callback() {
					@Override
					public void onStarted(Context context, Object tag) {
						callback.onDownloadStart(info);
					}

					@Override
					public void onFinished(Context context, Object tag, String extra, long timeMs) {
						running.remove(info.getId());
						// The path is set on the ad before onDownloadFinish runs.
						info.setApkPath(apk.getPath());
						callback.onDownloadFinish(info);
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// NEW_TASK lets this start from a context that is not an activity.
						context.startActivity(install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}

					@Override
					public void onCancelled(Context context, Object tag) {
						running.remove(info.getId());
						callback.onDownloadFailed(info);
					}
				}).start();
	}
}
