/*
 * Wraps a points answer; total and consumed come back as strings, null when absent, and
 * ConsumeResult reads its status from the same protected json.
 */
package cn.domob.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分查询的应答
 */
public class CheckPointsResult {

	protected final JSONObject json;

	public CheckPointsResult(String answer) throws JSONException {
		json = new JSONObject(answer);
	}

	public String getTotalPoints() {
		return json.optString("total", null);
	}

	public String getConsumedPoints() {
		return json.optString("consumed", null);
	}
}
