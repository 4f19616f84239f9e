/*
 * Forwards app messages, packed by PushHandler.send, to the handler a foreground screen stores
 * here.
 */
package com.solmemex.t;

import android.os.Handler;

import com.solmemex.core.PushHandler;

/**
 * 应用消息 (如新版本 104) 转给前台界面的 handler
 */
public class ReceiverHandler {

	/**
	 * While this is null, messages are dropped.
	 */
	public static Handler handler;

	public static void handleMessage(int what, String content) {
		PushHandler.send(handler, what, content);
	}
}
