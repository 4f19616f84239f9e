// Stand-in for Baidu mobstat SDK: no statistics are collected or sent; every call does nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setAppChannel(Context context, String channel, boolean withManifest) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int hours) {
	}
}
