// Stand-in for Alipay SDK: billing. pay() charges nothing and answers "not paid"
// (resultStatus 6001, cancelled by the user); only a test's own call of answerNextPay may give
// the next pay() another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

	private static String nextAnswer;
	/** 测试用: 最近一次 pay() 收到的订单串 */
	public static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** 测试用: 下一次 pay() 的回答 (只用一次) */
	public static synchronized void answerNextPay(String result) {
		nextAnswer = result;
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
			String answer = nextAnswer != null ? nextAnswer : UNPAID;
			nextAnswer = null;
			return answer;
		}
	}
}
