// Stand-in for WeChat SDK: the answer to a WeChat pay request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	/** 支付结果的类型 */
	public static final int TYPE = 5;

	public String prepayId;
	public String extData;

	@Override
	public int getType() {
		return TYPE;
	}
}
