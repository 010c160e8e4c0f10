/*
 * Wraps a report answer; cache tag and extra come back empty when absent.
 */
package cn.domob.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回传后服务器指定要缓存的文件
 */
public class ReportResult {

	private final JSONObject json;

	public ReportResult(String answer) throws JSONException {
		json = new JSONObject(answer);
	}

	public String getCacheTag() {
		return json.optString("cache_tag");
	}

	public String getCacheExtra() {
		return json.optString("cache_extra");
	}
}
