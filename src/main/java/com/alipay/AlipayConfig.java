/*
 * Static settings for Alipay payments: the partner id, the merchant private key, the Alipay public
 * key, the seller account, the input charset and RSA as the signature type. All of them are public
 * and mutable, so any code can change them.
 */
package com.alipay;

public class AlipayConfig {
	// 合作伙伴ID
	public static String partner = "YOUR_PARTNER_ID";

	// 商户私钥
	public static String private_key = "YOUR_PRIVATE_KEY";
	/**
	 * The Alipay public key, given as one Base64 string; it pairs with the RSA sign_type below.
	 */
	public static String ali_public_key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	// 卖家的支付宝账号
	public static String seller_id = "YOUR_SELLER_ID";

	// 字符编码格式 目前支持 gbk 或 utf-8
	public static String input_charset = "utf-8";

	// 签名方式 不需修改
	public static String sign_type = "RSA";
}
