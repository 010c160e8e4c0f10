/*
 * A JavaScript-enabled web view that hands links of its custom scheme to a listener and loads
 * every other link itself; loadJs runs script in the page.
 */
package cn.domob.data;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 积分墙页面: domob://的跳转交给ActionListener处理
 */
public class WallWebView extends WebView {

	public interface ActionListener {
		void onAction(WallWebView view, String url);
	}

	private ActionListener actionListener;

	public WallWebView(Context context, int backgroundColor) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(backgroundColor);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith("domob://")) {
					return false;
				}
				if (actionListener != null) {
					actionListener.onAction(WallWebView.this, url);
				}
				// True is returned even without a listener, so such links are never loaded as
				// pages.
				return true;
			}
		});
	}

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	public void loadJs(String js) {
		// For example, loadJs("cb({})") loads javascript:cb({}).
		loadUrl("javascript:" + js);
	}
}
