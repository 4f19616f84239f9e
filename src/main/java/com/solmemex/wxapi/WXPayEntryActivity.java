/*
 * Receives payment SDK callbacks, confirms the order with the server and shows the result.
 * onCreate and onNewIntent pass the intent to api.handleIntent, which calls onResp; a successful
 * pay response starts executeWeb with the prepay id. doTask queries the order and refreshes cached
 * user info, and taskDone shows success or failure from the returned status.
 */
package com.solmemex.wxapi;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import cc.http.HttpResult;
import cc.util.ALog;
import cc.util.AppUtil;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页面
 * @ClassName: WXPayEntryActivity 
 *
 */
public class WXPayEntryActivity extends BaseT implements IWXAPIEventHandler {

	private IWXAPI api;
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "支付结果");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat_pay_result);
		initNaviHeadView();

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the latest intent for this single instance.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		ALog.e("wechat onPayFinish, errCode = " + resp.errCode);

		// 5: 支付结果回调
		if (resp.getType() == 5) {

			// A nonzero error code closes the screen after a toast; only 0 goes on to query the
			// order.
			if (resp.errCode != 0) {
				toast("微信支付异常");
				finish();
			}

			else {
				if (resp instanceof PayResp) {
					PayResp payResp = ((PayResp) resp);
					ALog.e("payResp is " + payResp.extData + " prepayid---"
							+ payResp.prepayId);
					// The prepay id becomes params[0] for doTask.
					executeWeb(0, DEFAULT_TASK_TEXT, payResp.prepayId);
				}
			}
		}
	}
	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// User info is refreshed only when the order query succeeds; the order result is returned
		// whatever that refresh gives.
		HttpResult res= HttpService.queryChargeWechatOrder(String.valueOf( params[0]));
		if (res.isSuccess()) {
			HttpResult userRes= HttpService.getUserInfo(App.getLoginUserId());
			if (userRes.isSuccess()) {
				App.setUserInfo((String)userRes.payload);
			}
		}
		return res;
	}
	
	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		// A null result is treated as a network error and the screen goes back.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			goBack();
			return;
		}
		if (result.isSuccess()) {
			JSONObject jsonRes=AppUtil. toJsonObject((String)result.payload);
			// Only status 1 counts as paid and sets result code 200; a missing status reads as 0
			// and shows failure.
			if (jsonRes.optInt("status") == 1) {
				setResult(200);
				addTextViewByIdAndStr(R.id.pay_result_txt, "支付成功");
			}else {
				addTextViewByIdAndStr(R.id.pay_result_txt, "支付失败");
			}
		}else {
			addTextViewByIdAndStr(R.id.pay_result_txt, result.returnMsg);
		}
		
	}
	
}
