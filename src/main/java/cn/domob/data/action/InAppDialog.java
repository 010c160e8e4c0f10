/*
 * Builds a dialog holding a JavaScript-enabled web view that loads the given URL and reports its
 * progress to an InAppListener together with the AdInfo. Loading starts inside create, before the
 * dialog is shown. Page finish, load errors, each followed link, cancel and dismiss each map to a
 * listener call, so the listener must not be null.
 */
package cn.domob.data.action;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.domob.data.AdInfo;

/**
 * 应用内打开广告页面的对话框
 */
public class InAppDialog {

	public interface InAppListener {
		void onLoadSuccess(AdInfo info);

		void onOverrideUrl(String url, WebView view, AdInfo info);

		void onLoadError(String url, String errorCode, AdInfo info);

		void onLoadFailed(AdInfo info);

		void onLoadCancel(AdInfo info);

		void onLandingClosed(AdInfo info);
	}

	private Context context;
	private String url;
	private String title;
	private InAppListener listener;
	private AdInfo info;

	public InAppDialog(Context context, String url, String title, InAppListener listener, AdInfo info) {
		this.context = context;
		this.url = url;
		this.title = title;
		this.listener = listener;
		this.info = info;
	}

	public Dialog create() {
		Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onLoadSuccess(info);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error gives two calls: onLoadError with the failing URL and the code as
				// text, then onLoadFailed.
				listener.onLoadError(failingUrl, String.valueOf(errorCode), info);
				listener.onLoadFailed(info);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				listener.onOverrideUrl(url, view, info);
				// Returning false lets the web view follow the link itself after the listener has
				// seen it.
				return false;
			}
		});
		webView.loadUrl(url);
		dialog.setContentView(webView);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onLoadCancel(info);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Android dismisses a cancelled dialog too, so a cancel gives onLoadCancel and
				// then onLandingClosed.
				listener.onLandingClosed(info);
			}
		});
		return dialog;
	}
}
