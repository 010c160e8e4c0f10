/*
 * Opens an ad's app if it is installed; otherwise hands the failsafe URL from the action URI to
 * the listener; otherwise reports failure with the whole URI.
 */
package cn.domob.data.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.domob.data.AdInfo;
import cn.domob.data.Utils;

/**
 * 启动已安装的应用, 否则执行failsafe动作
 */
public class LaunchAction {

	public interface LaunchListener {
		void onLaunchSuccess(AdInfo info);

		void onLaunchFailed(String url, AdInfo info);

		void onLaunchFailsafe(String callUrl, AdInfo info);
	}

	private Context context;
	private Uri uri;
	private LaunchListener listener;
	private AdInfo info;

	public LaunchAction(Context context, Uri uri, LaunchListener listener, AdInfo info) {
		this.context = context;
		this.uri = uri;
		this.listener = listener;
		this.info = info;
	}

	public void launch() {
		// An empty package name skips the lookup, and a package without a launch activity gives
		// null; both cases fall through to the failsafe.
		Intent intent = Utils.isEmpty(info.getPackageName()) ? null
				: context.getPackageManager().getLaunchIntentForPackage(info.getPackageName());
		// getQueryParameter decodes the value, so failsafe=a%3Fb gives a?b.
		String failsafe = uri.getQueryParameter("failsafe");
		if (intent != null) {
			context.startActivity(intent);
			listener.onLaunchSuccess(info);
		} else if (!Utils.isEmpty(failsafe)) {
			listener.onLaunchFailsafe(failsafe, info);
		} else {
			listener.onLaunchFailed(uri.toString(), info);
		}
	}
}
