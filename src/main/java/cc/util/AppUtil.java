package cc.util;

import android.content.res.ColorStateList;

import cc.AppCc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

	/** 解析失败或为空时返回空对象, 不返回 null */
	public static JSONObject toJsonObject(String json) {
		if (StringUtils.isNotBlank(json)) {
			try {
				return new JSONObject(json);
			} catch (JSONException e) {
				ALog.e(e);
			}
		}
		return new JSONObject();
	}

	/** 解析失败或为空时返回 null */
	public static JSONArray toJsonArray(String json) {
		if (StringUtils.isNotBlank(json)) {
			try {
				return new JSONArray(json);
			} catch (JSONException e) {
				ALog.e(e);
			}
		}
		return null;
	}

	public static boolean isNull(JSONObject obj) {
		return obj == null || obj.length() == 0;
	}

	public static boolean isNull(JSONArray array) {
		return array == null || array.length() == 0;
	}

	public static ColorStateList getColorStateList(int colorRes) {
		return AppCc.INSTANCE.getResources().getColorStateList(colorRes, null);
	}

	/** 两点间的球面距离, 单位米 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
		double dLat = r2 - r1, dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(r1) * Math.cos(r2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6378137 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** res/raw 文件的全部内容 (UTF-8) */
	public static String readRawDatas(int rawResId) {
		InputStream in = AppCc.INSTANCE.getResources().openRawResource(rawResId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} catch (IOException e) {
			ALog.e(e);
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
