package server;

/** Stand-in server module: 金币/礼金/商城/订单 (issue 10): /coin/spend, /coin/charge, /coin/exchange, /gift/obtain, /gift/spend, /mall/list, /mall/exchange, /coin/wechatQuery, /order/pay, /order/cancel, /order/appraise */
final class CoinApi {
	static void register(Server s) {
	}
}
