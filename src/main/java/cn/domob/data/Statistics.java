/*
 * Talks to the server for one wall view: requestData fetches the wall and hands it to the view,
 * and the report methods post events, each with a type, to the event path. Wall data is stored and
 * presented on the UI thread; report failures are only logged.
 */
package cn.domob.data;

import android.app.Activity;
import android.content.Context;

import cn.domob.core.frequency.FrequencyControl;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 积分墙数据的请求与各种事件的上报
 */
public class Statistics {

	private static Logger log = new Logger(Statistics.class.getSimpleName());
	private WallView view;
	private WallResponse wallData;

	public Statistics(WallView view, AdWallController manager) {
		this.view = view;
	}

	public WallResponse getWallData() {
		return wallData;
	}

	/**
	 * Requests the wall data, and presents it if the page already asked for it.
	 */
	public void requestData() {
		new HttpRequest(view.getContext()).request("wall", new HashMap<String, String>(), WallResponse.class,
				new HttpRequest.Callback<WallResponse>() {
					@Override
					public void onSuccess(final WallResponse result) {
						((Activity) view.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								wallData = result;
								// templateReady marks the data as arrived; it is presented now
								// only if the page has already asked for the template, otherwise
								// it is only stored.
								view.templateReady = true;
								if (!view.templateRequested) {
									return;
								}
								if (result.getItems() == null) {
									view.sendEmptyTemplate();
								} else {
									view.presentWall(result.getRawData(), result.getItems());
								}
							}
						});
					}

					@Override
					public void onFailure(OErrorInfo error) {
						// On failure nothing is stored and templateReady stays as it was.
						log.error("wall:" + error);
					}
				});
	}

	/**
	 * Reports the shown ids (comma separated) and counts each in the frequency rows.
	 */
	public void reportImpression(String type, String ids, String trs) {
		// The whole comma list is reported as one id; only the frequency rows count ids singly, so
		// "3,5" records 3 and 5 once each.
		reportEvent(type, ids, trs);
		if (!Utils.isEmpty(ids)) {
			for (String id : ids.split(",")) {
				FrequencyControl.record(view.getContext(), FrequencyControl.KEY_IMP, id);
			}
		}
	}

	public void reportClick(String type, String id, String tr) {
		reportEvent(type, id, tr);
	}

	public void reportActivation(String type, String id, String tr) {
		reportEvent(type, id, tr);
	}

	public void reportEvent(String type, String id, String tr) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("tr", tr);
		post(view.getContext(), "event", type, params, null);
	}

	public void submitAppeal(String name, String id, String email) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("email", email);
		params.put("id", id);
		// The appeal posts with a null type, which HttpRequest leaves out of the form; on success,
		// sendAppealResult runs on the request's background thread.
		post(view.getContext(), "appeal", null, params, new Runnable() {
			@Override
			public void run() {
				view.sendAppealResult();
			}
		});
	}

	/**
	 * Static, needing only a context, for events reported without a wall view.
	 */
	public static void report(Context context, String type, String groupId, String resourceId, String extra) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("rgid", groupId);
		params.put("rid", resourceId);
		params.put("extra", extra);
		post(context, "event", type, params, null);
	}

	private static void post(Context context, final String path, String type, HashMap<String, String> params,
			final Runnable done) {
		params.put("type", type);
		new HttpRequest(context).request(path, params, JSONObject.class, new HttpRequest.Callback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				if (done != null) {
					done.run();
				}
			}

			@Override
			public void onFailure(OErrorInfo error) {
				log.error(path + ":" + error);
			}
		});
	}
}
