// Stand-in for Baidu push SDK: no push service here; every call does nothing.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void setTags(Context context, List<String> tags) {
	}

	public static void setNotificationBuilder(Context context, int id,
			CustomPushNotificationBuilder builder) {
	}
}
