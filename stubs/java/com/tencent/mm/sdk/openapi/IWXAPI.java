// Stand-in for WeChat SDK: the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	/** 把 intent 带来的回答交给 handler; 交了返回 true */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
