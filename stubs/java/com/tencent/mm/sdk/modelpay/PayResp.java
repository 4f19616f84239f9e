// Stand-in for WeChat SDK: the answer to a WeChat pay request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String prepayId;
	public String extData;

	/** 支付结果的类型 */
	@Override
	public int getType() {
		return 5;
	}
}
