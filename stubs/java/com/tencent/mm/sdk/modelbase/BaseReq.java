// Stand-in for WeChat SDK: a request from WeChat to the app (IWXAPIEventHandler.onReq).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
