/*
 * Singleton storing settings strings in its own preferences file, each under a fixed key.
 */
package cn.domob.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * 保存配置中的设置
 */
public class PrefsManager {

	private static final PrefsManager instance = new PrefsManager();

	public static PrefsManager getInstance() {
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("domob_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously, so the value is stored when save returns.
	 */
	private void save(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public void saveWallSettings(Context context, String settings) {
		save(context, "wall_settings", settings);
	}

	public void saveModelData(Context context, String model) {
		save(context, "model", model);
	}

	public void saveDisplaySettings(Context context, String settings) {
		save(context, "display_settings", settings);
	}

	public void saveImpTracker(Context context, String tracker) {
		save(context, "imp_tracker", tracker);
	}

	/**
	 * @return the saved model's model_v, "0" before any
	 */
	public String getModelVersion(Context context) {
		// When no model is saved or the saved text isn't a JSON object, parsing throws and the
		// result is "0"; a saved model without model_v also gives "0".
		try {
			return new JSONObject(prefs(context).getString("model", "")).optString("model_v", "0");
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * @return the last reward page's reward_ts, "0" before any
	 */
	public String getRewardTs(Context context) {
		return prefs(context).getString("reward_ts", "0");
	}

	public void saveRewardTs(Context context, String rewardTs) {
		save(context, "reward_ts", rewardTs);
	}

	public void setCancelled(Context context, boolean cancelled) {
		prefs(context).edit().putBoolean("cancelled", cancelled).commit();
	}
}
