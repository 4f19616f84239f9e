package com.solmemex.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 推送消息转给前台界面的 handler: 101 推送内容, 102 打开通知, 103 刷新系统消息, 104 新版本
 */
public class PushHandler {

	public static Handler handler;

	public static void handleMessage(int what, String content) {
		send(handler, what, content);
	}

	/** content 放在 data 的 "content" 里发给 handler (handler 为 null 时不发) */
	public static void send(Handler handler, int what, String content) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			Bundle data = new Bundle();
			data.putString("content", content);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
