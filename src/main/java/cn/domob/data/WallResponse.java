package cn.domob.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 积分墙数据: 原文与广告列表(没有todo_list时为null)
 */
public class WallResponse {

	private final String rawData;
	private ArrayList<WallItem> items;

	public WallResponse(String answer) throws JSONException {
		rawData = answer;
		JSONArray list = new JSONObject(answer).optJSONArray("todo_list");
		if (list != null) {
			items = new ArrayList<WallItem>();
			for (int i = 0; i < list.length(); i++) {
				// An entry that is not a JSON object throws JSONException.
				items.add(new WallItem(list.getJSONObject(i)));
			}
		}
	}

	public String getRawData() {
		return rawData;
	}

	public ArrayList<WallItem> getItems() {
		return items;
	}

	public static class WallItem {

		private final JSONObject json;

		WallItem(JSONObject json) {
			this.json = json;
		}

		public String getId() {
			return json.optString("id");
		}

		public String getPackageName() {
			return json.optString("pkg");
		}

		public String getMessage() {
			return json.optString("msg");
		}
	}
}
