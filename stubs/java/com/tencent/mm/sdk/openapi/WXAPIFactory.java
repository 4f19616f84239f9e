// Stand-in for WeChat SDK: billing. No WeChat here: when WXPayEntryActivity hands over its
// intent, the answer is "not paid" (PayResp.errCode -2, cancelled by the user); only a test's
// own call of answerNextPay may give the next answer instead.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static PayResp nextAnswer;

	/** 测试用: 下一次 handleIntent 交出的回答 (只用一次) */
	public static synchronized void answerNextPay(PayResp resp) {
		nextAnswer = resp;
	}

	private static synchronized PayResp takeAnswer() {
		PayResp resp = nextAnswer;
		nextAnswer = null;
		if (resp == null) {
			resp = new PayResp();
			resp.errCode = -2;
		}
		return resp;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				handler.onResp(takeAnswer());
				return true;
			}
		};
	}
}
