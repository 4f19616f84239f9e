/*
 * Runs an Alipay payment for an order string from the "dt" extra and hands the result back to the
 * caller. onCreate cleans the string and pays on a worker thread, and the main-thread Handler
 * returns the result and closes the screen.
 */
package com.solmemex.t.my.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.solmemex.R;
import com.solmemex.t.BaseT;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 充值
 */
public class ChargeT extends BaseT {

	// 支付宝
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created with the activity on the main thread, so its messages run there; it returns the raw
	 * result as "payResult" with result code 600.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Intent intent = new Intent();

			// 支付结果
			intent.putExtra("payResult", (String) msg.obj);

			setResult(600, intent);

			goBack();
		};
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.t4_charge);

		String orderInfo = getIntentString("dt");
		// Drops the first and last characters, so the extra needs at least two; "[abc]" becomes
		// "abc".
		orderInfo = orderInfo.substring(1, orderInfo.length() - 1);

		try {

			orderInfo = URLDecoder.decode(orderInfo, "utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final String payInfo = orderInfo;

		Thread payThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment finishes, which is why this runs off the
				// main thread.
				PayTask alipay = new PayTask(INSTANCE);
				String result = alipay.pay(payInfo);
				System.out.print(result);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		});

		// 必须异步调用
		payThread.start();
	}

}
