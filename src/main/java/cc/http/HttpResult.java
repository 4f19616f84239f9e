/*
 * Wraps a JSON reply of the form code/msg/payload into an immutable result. Code 200 means
 * success, and code 0, which is also used for blank or unparseable text, counts as a timeout.
 * createWithDianPing first maps a status/errorCode/errorMessage reply onto that same form.
 */
package cc.http;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResult {

	/**
	 * Field initializers run before this body, so returnMsg keeps its default failure text when
	 * payload is null. A missing or non-numeric code reads as 0 through optInt, which isTimeout
	 * also reports as a timeout. payload is kept, as a string, only on success.
	 */
	private HttpResult(JSONObject payload) {
		if (payload == null) {
			returnCode = TimeOutCode;
			this.payload = null;
		} else {
			returnCode = payload.optInt("code");
			returnMsg = payload.optString("msg");
			if (isSuccess()) {
				this.payload = payload.optString("payload");
			} else {
				this.payload = null;
			}
		}
	}

	public boolean isTimeout() {
		return (this.returnCode == TimeOutCode);
	}

	public final int returnCode;
	public final Object payload;
	public String returnMsg = "访问失败,请稍后再试";

	public static final int TimeOutCode = 0;

	public static HttpResult createWith(String payloadString) {
		HttpResult result = null;
		if (StringUtils.isBlank(payloadString)) {
			result = new HttpResult(null);
		} else {
			try {
				result = new HttpResult(new JSONObject(payloadString));
			} catch (JSONException e) {
				result = new HttpResult(null);
			}
		}
		return result;
	}

	public static HttpResult createWithDianPing(String payloadString) {
		HttpResult result = null;
		if (StringUtils.isBlank(payloadString)) {
			result = new HttpResult(null);
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				JSONObject data = new JSONObject(payloadString);
				// On status OK, the whole reply object becomes payload, later stored as its JSON
				// text. Otherwise errorCode is put as a string, which optInt turns into a number
				// when it is numeric and into 0 when it is not.
				if (StringUtils.equals("OK", data.optString("status"))) {
					jsonObject.put("code", 200);
					jsonObject.put("msg", "获取成功");
					jsonObject.put("payload", data);
				} else {
					jsonObject.put("code", data.optString("errorCode"));
					jsonObject.put("msg", data.optString("errorMessage"));
				}
				result = new HttpResult(jsonObject);
			} catch (JSONException e) {
				result = new HttpResult(null);
			}
		}
		return result;
	}

	public boolean isSuccess() {
		return returnCode == 200;
	}
}
