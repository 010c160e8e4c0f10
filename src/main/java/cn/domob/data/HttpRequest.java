/*
 * Posts a form to a server path on a new thread and turns the answer into a typed result. Each
 * request copies its params and adds the app id, key and client id. An answer whose JSON has an
 * "error" object goes to onFailure; otherwise the String constructor of type builds the result.
 * Both callbacks run on the background thread, so UI work must be posted back, as Statistics does.
 */
package cn.domob.data;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 向服务器(系统属性domob.server)提交表单，在后台线程回调
 */
public class HttpRequest {

	public interface Callback<T> {
		void onSuccess(T result);

		void onFailure(OErrorInfo error);
	}

	public interface ConfigCallback extends Callback<AdConfig> {
	}

	public interface ReportCallback extends Callback<ReportResult> {
	}

	public interface VideoCallback extends Callback<VideoResponse> {
	}

	public interface PointsCallback extends Callback<CheckPointsResult> {
	}

	public interface ConsumeCallback extends Callback<ConsumeResult> {
	}

	private static Logger log = new Logger(HttpRequest.class.getSimpleName());
	private Context context;

	public HttpRequest(Context context) {
		this.context = context;
	}

	public void requestConfig(ConfigCallback callback, HashMap<String, String> params) {
		request("config", params, AdConfig.class, callback);
	}

	public void requestReport(ReportCallback callback, HashMap<String, String> params) {
		request("report", params, ReportResult.class, callback);
	}

	public void requestVideo(VideoCallback callback, HashMap<String, String> params) {
		request("video", params, VideoResponse.class, callback);
	}

	public void requestPoints(PointsCallback callback, HashMap<String, String> params) {
		request("points", params, CheckPointsResult.class, callback);
	}

	public void requestConsume(ConsumeCallback callback, HashMap<String, String> params) {
		request("consume", params, ConsumeResult.class, callback);
	}

	/**
	 * Posts the params to path, relative to the server or absolute, and builds type from the answer.
	 */
	public <T> void request(final String path, final Map<String, String> params, final Class<T> type,
			final Callback<T> callback) {
		// Copied so the added keys never touch the caller's map.
		final Map<String, String> form = new HashMap<String, String>(params);
		// Added after the caller's params, so these override any same-named entries.
		form.put("ipb", Prefs.getAppId());
		form.put("key", Prefs.getAppKey());
		form.put("cid", DeviceInfo.getClientId(context));
		new Thread(new Runnable() {
			@Override
			public void run() {
				T result = null;
				OErrorInfo error;
				try {
					// Resolved against the domob.server system property: a base ending in / gets
					// path appended, a base without one has its last segment replaced, and an
					// absolute path replaces it entirely.
					String answer = post(new URL(new URL(System.getProperty("domob.server")), path), form);
					error = OErrorInfo.getInstance(answer);
					if (error == null) {
						// type needs a public constructor taking the answer String; org.json's
						// JSONObject has one.
						result = type.getConstructor(String.class).newInstance(answer);
					}
				} catch (Exception e) {
					// Any failure, from network or HTTP status to parsing, becomes code -1 with
					// the exception text.
					error = new OErrorInfo(-1, e.toString());
				}
				log.debug(path + " " + form + " -> " + (error == null ? result : error));
				if (error == null) {
					callback.onSuccess(result);
				} else {
					callback.onFailure(error);
				}
			}
		}).start();
	}

	private static String post(URL url, Map<String, String> form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			// Null values are left out, so a null type param sends no type field at all.
			if (entry.getValue() != null) {
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// A status other than 200 throws, which request reports as code -1.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			answer.write(buffer, 0, n);
		}
		in.close();
		return answer.toString("UTF-8");
	}
}
