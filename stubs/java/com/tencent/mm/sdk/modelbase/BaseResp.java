// Stand-in for WeChat SDK: WeChat's answer to the app (IWXAPIEventHandler.onResp).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** 0 成功, -2 用户取消 */
	public int errCode;

	public abstract int getType();
}
