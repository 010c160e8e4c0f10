/*
 * Wraps the JSON answer of a video wall request. Missing string fields read as empty strings, as
 * optString gives.
 */
package cn.domob.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频墙请求的应答
 */
public class VideoResponse {

	private final JSONObject json;

	/**
	 * Malformed answer text throws JSONException from the constructor.
	 */
	public VideoResponse(String answer) throws JSONException {
		json = new JSONObject(answer);
	}

	public String getUnitName() {
		return json.optString("unit_name");
	}

	/**
	 * @return the video, or null when the server has none
	 */
	public VideoInfo getVideoInfo() {
		JSONObject video = json.optJSONObject("video");
		// Each call makes a new wrapper over the same JSON object.
		return video == null ? null : new VideoInfo(video);
	}

	public static class VideoInfo {

		private final JSONObject json;

		VideoInfo(JSONObject json) {
			this.json = json;
		}

		public String getUrl() {
			return json.optString("url");
		}

		public String getReportId() {
			return json.optString("rid");
		}

		public String getCallbackUrl() {
			return json.optString("callback");
		}

		@Override
		public String toString() {
			return json.toString();
		}
	}
}
