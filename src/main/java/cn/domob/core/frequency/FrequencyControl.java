/*
 * Keeps per-id counters as comma-joined "id:count" rows in preferences, one string per key
 * (impressions, cache). record counts only after enableReport has stored its flag, and it caps
 * each count at freqMax.
 */
package cn.domob.core.frequency;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 展示与缓存的频次, 每行"id:次数", 以","连接
 */
public class FrequencyControl {

	public static final String KEY_IMP = "iffd";
	public static final String KEY_CACHE = "cffd";
	private static final String KEY_REPORT = "report";
	private static int freqMax = 20;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("domob_ffd", Context.MODE_PRIVATE);
	}

	public static void enableReport(Context context) {
		prefs(context).edit().putBoolean(KEY_REPORT, true).commit();
	}

	public static void setFreqMax(int max) {
		freqMax = max;
	}

	/**
	 * @return {impression rows, cache rows}
	 */
	public static String[] getFfdData(Context context) {
		return new String[] { prefs(context).getString(KEY_IMP, ""), prefs(context).getString(KEY_CACHE, "") };
	}

	/**
	 * Counts id in the rows under key, when reporting is enabled.
	 */
	public static synchronized void record(Context context, String key, String id) {
		if (prefs(context).getBoolean(KEY_REPORT, false)) {
			prefs(context).edit().putString(key, addRow(prefs(context).getString(key, ""), id, freqMax)).commit();
		}
	}

	/**
	 * @return rows with id's count one more, capped at max
	 */
	public static String addRow(String rows, String id, int max) {
		StringBuilder result = new StringBuilder();
		int count = 1;
		// Example: rows "a:2,b:1", id "a" and max 20 keep "b:1," and find count 3, giving
		// "b:1,a:3". The updated id always moves to the end, and empty rows give "a:1".
		for (String row : rows.split(",")) {
			// lastIndexOf lets ids themselves contain colons.
			int colon = row.lastIndexOf(':');
			if (colon < 0) {
				continue;
			}
			if (row.substring(0, colon).equals(id)) {
				count = Integer.parseInt(row.substring(colon + 1)) + 1;
			} else {
				result.append(row).append(',');
			}
		}
		return result.append(id).append(':').append(Math.min(count, max)).toString();
	}
}
