package cn.domob.data;

import org.json.JSONObject;

/**
 * 请求失败或服务器返回的错误
 */
public class OErrorInfo {

	public final int code;
	public final String message;

	public OErrorInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * @return the error that a JSON answer holds under "error", or null
	 */
	public static OErrorInfo getInstance(String json) {
		// Input that isn't a JSON object, or has no "error" object, gives null, which HttpRequest
		// treats as success. A missing code reads as 0 and a missing msg as "".
		try {
			JSONObject error = new JSONObject(json).optJSONObject("error");
			return error == null ? null : new OErrorInfo(error.optInt("code"), error.optString("msg"));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "OErrorInfo[code=" + code + ", message=" + message + "]";
	}
}
