/*
 * Receives Baidu push events. A bind with errorCode 0 stores the ids in the static Utils fields
 * and passes userId and channelId to App.bindBaiduPushInfo. Pushed messages go to PushHandler as
 * what 101. A clicked notification is packed into JSON with title, description and custom_content.
 * It goes to PushHandler as 102 when a handler is set, and otherwise opens SplashT with that JSON
 * as "notifyData".
 */
package com.rentarex.uba.push;

import android.content.Context;
import android.content.Intent;

import cc.util.AppUtil;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.solmemex.App;
import com.solmemex.core.PushHandler;
import com.solmemex.t.SplashT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送接收器: 绑定结果存进 Utils 并绑定登录用户; 推送内容 (101) 和点开的通知 (102) 交给前台界面,
 * 没有前台界面时点通知打开 SplashT (notifyData)
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		if (errorCode == 0) {
			Utils.userId = userId;
			Utils.channelId = channelId;
			Utils.requestId = requestId;
			App.getInstance().bindBaiduPushInfo(userId, channelId);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		PushHandler.handleMessage(101, message);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		JSONObject content = new JSONObject();
		try {
			content.put("title", title);
			content.put("description", description);
			content.put("custom_content", AppUtil.toJsonObject(customContentString));
		} catch (JSONException e) {
		}
		if (PushHandler.handler != null) {
			PushHandler.handleMessage(102, content.toString());
		} else {
			Intent i = new Intent(context, SplashT.class);
			// The receiver's context is not an Activity, so Android requires
			// FLAG_ACTIVITY_NEW_TASK to start SplashT from it.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("notifyData", content.toString());
			context.startActivity(i);
		}
	}
}
