package com.solmemex.t;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 应用消息 (如新版本 104) 转给前台界面的 handler
 */
public class ReceiverHandler {

	public static Handler handler;

	public static void handleMessage(int what, String content) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			Bundle data = new Bundle();
			data.putString("content", content);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
