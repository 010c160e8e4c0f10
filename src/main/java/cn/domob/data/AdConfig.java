/*
 * Wraps the server's config answer as a JSON object; the constructor throws when the text isn't
 * one, which HttpRequest turns into a failure. Getters read single fields with opt methods, so a
 * missing field gives an empty string, false or 0, except freq_max, which defaults to 20.
 */
package cn.domob.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器下发的配置
 */
public class AdConfig {

	private final JSONObject json;

	public AdConfig(String answer) throws JSONException {
		json = new JSONObject(answer);
	}

	public String getUnitName() {
		return json.optString("unit_name");
	}

	public int getFreqMax() {
		return json.optInt("freq_max", 20);
	}

	public int getCachedMax() {
		return json.optInt("cached_max");
	}

	public boolean isReportEnabled() {
		return json.optBoolean("report");
	}

	public String getRewardUrl() {
		return json.optString("reward_url");
	}

	public String getRewardTs() {
		return json.optString("reward_ts");
	}

	public String getImpTracker() {
		return json.optString("imp_tracker");
	}

	public String getWallSettings() {
		return json.optString("wall_settings");
	}

	public String getDisplaySettings() {
		return json.optString("display_settings");
	}

	public String getModelData() {
		return json.optString("model");
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
