/*
 * Holds the last Baidu push bind results in static fields, which the push receiver sets. It also
 * keeps a log text in the default shared preferences under "log_text", which reads as an empty
 * string when unset. getMetaValue delegates to com.solmemex.util.Utils.
 */
package com.rentarex.uba.push;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 百度推送: 绑定结果和日志文本
 */
public class Utils {

	public static String logStringCache = "";

	public static String requestId;

	public static String channelId;

	public static String userId;

	public static String getLogText(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
	}

	public static void setLogText(Context context, String text) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("log_text", text).apply();
	}

	public static String getMetaValue(Context context, String metaKey) {
		return com.solmemex.util.Utils.getMetaValue(context, metaKey);
	}
}
