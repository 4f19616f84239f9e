// Stand-in for Baidu push SDK: the login type constant passed to PushManager.startWork.
package com.baidu.android.pushservice;

public class PushConstants {

	/** 以 api_key 方式绑定 */
	public static final int LOGIN_TYPE_API_KEY = 0;
}
