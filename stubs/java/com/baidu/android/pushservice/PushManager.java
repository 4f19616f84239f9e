// Stand-in for Baidu push SDK: no push service here. startWork answers as the service would, with the
// bind-result broadcast (PushMessageReceiver.ACTION_BIND) to the app's package: user id and channel id
// computed from the api key and the package (the same for the same install), a new request id each
// time. Every other call does nothing.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public class PushManager {

	private static int requests;

	public static void startWork(Context context, int loginType, String apiKey) {
		String install = context.getPackageName() + "/" + apiKey;
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_BIND).setPackage(context.getPackageName())
				.putExtra("errorCode", 0)
				.putExtra("appid", context.getPackageName())
				.putExtra("userId", String.valueOf(("user:" + install).hashCode() & 0x7fffffff))
				.putExtra("channelId", String.valueOf(("channel:" + install).hashCode() & 0x7fffffff))
				.putExtra("requestId", String.valueOf(++requests)));
	}

	public static void setTags(Context context, List<String> tags) {
	}

	public static void setNotificationBuilder(Context context, int id,
			CustomPushNotificationBuilder builder) {
	}
}
