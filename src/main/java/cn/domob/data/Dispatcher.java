/*
 * Opens a reward page on the UI thread, so callers may be on any thread, in a full-screen
 * translucent dialog holding a JavaScript-enabled WebView; the context must be an Activity. cid
 * and over_ts are appended with & when the url already has a query, else with ?.
 */
package cn.domob.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 打开奖励页面
 */
public class Dispatcher {

	public static void dispatch(final String url, final String cid, final String overTs, final Context context) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView webView = new WebView(context);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(url + (url.contains("?") ? "&" : "?") + "cid=" + cid + "&over_ts=" + overTs);
				Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(webView);
				dialog.show();
			}
		});
	}
}
