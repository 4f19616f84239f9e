/*
 * Stand-in for the app's backend, server module: 金币/礼金/商城/订单: /coin/spend, /coin/charge, /coin/exchange, /gift/obtain,
 * /gift/spend, /mall/list, /mall/exchange, /coin/wechatQuery, /order/pay, /order/cancel, /order/appraise.
 * Records (tables coinSpends, coinCharges, coinExchanges, giftObtains, giftSpends): {id, userid, remark, count, code,
 * createTs}; coinCharges add fromType (1 微信), coinExchanges add commodity, contact, phone, address (remark = 处理情况).
 * The lists show the caller's records of the last 30 days, newest first, 10 a page.
 * Table commodities (seeded): {id, code, name, imagePath, needCoin, count (stock)}.
 * Table chargeOrders {id, userid, prepayId, count, status 0/1, paid}: made when a WeChat top-up is ordered; "paid" =
 * WeChat has told the server it was paid (no WeChat here: only a test sets it).
 * Orders (table orders, made by PinApi /apply/agree): status 0 待确认, 1 待付款, 2 待评价, 3 已完成, 4 已取消; the payer is
 * userid; paying moves the coins (coin first, then gift) to the activity's owner as gift.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class CoinApi {
	private static final long DAYS_30 = 30L * 24 * 3600 * 1000;

	static void register(Server s) {
		for (String[] route : new String[][] { { "/coin/spend", "coinSpends" }, { "/coin/charge", "coinCharges" },
				{ "/coin/exchange", "coinExchanges" }, { "/gift/obtain", "giftObtains" }, { "/gift/spend", "giftSpends" } }) {
			s.on(route[0], q -> {
				int me = q.me().getInt("id");
				JSONArray all = s.table(route[1]), mine = new JSONArray();
				for (int i = all.length() - 1; i >= 0; i--) {
					JSONObject r = all.getJSONObject(i);
					if (r.optInt("userid") == me && r.optLong("createTs") > System.currentTimeMillis() - DAYS_30) {
						mine.put(r);
					}
				}
				return Server.page(q, mine, 10);
			});
		}

		s.on("/mall/list", q -> s.table("commodities"));

		s.on("/mall/exchange", q -> {
			JSONObject me = q.me();
			JSONObject item = Server.byId(s.table("commodities"), q.num("id"));
			int count = q.num("count");
			if (item == null) {
				throw new Server.Fail("商品不存在");
			}
			if (count < 1) {
				throw new Server.Fail("请选择数量");
			}
			if (q.str("contact").trim().isEmpty() || q.str("phone").trim().isEmpty() || q.str("address").trim().isEmpty()) {
				throw new Server.Fail("请填写收货信息");
			}
			if (item.optInt("count") < count) {
				throw new Server.Fail("库存不足");
			}
			int total = item.optInt("needCoin") * count;
			if (me.optInt("coin") < total) {
				throw new Server.Fail("您的金币不足");
			}
			me.put("coin", me.optInt("coin") - total);
			item.put("count", item.optInt("count") - count);
			JSONObject r = record(s, "coinExchanges", me, "待处理", count);
			r.put("commodity", new JSONObject().put("id", item.getInt("id")).put("code", item.optString("code"))
					.put("name", item.optString("name")).put("needCoin", item.optInt("needCoin")));
			r.put("contact", q.str("contact"));
			r.put("phone", q.str("phone"));
			r.put("address", q.str("address"));
			q.msg = "兑换成功";
			return new JSONObject().put("userCoin", me.optInt("coin")).put("commodityCount", item.optInt("count"));
		});

		// 微信充值: 微信已通知付款的订单入账一次
		s.on("/coin/wechatQuery", q -> {
			JSONObject me = q.me(), charge = null;
			JSONArray all = s.table("chargeOrders");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (c.optInt("userid") == me.getInt("id") && c.optString("prepayId").equals(q.str("prepayId"))) {
					charge = c;
				}
			}
			if (charge == null) {
				throw new Server.Fail("充值订单不存在");
			}
			if (charge.optInt("status") == 0 && charge.optBoolean("paid")) {
				charge.put("status", 1);
				me.put("coin", me.optInt("coin") + charge.optInt("count"));
				record(s, "coinCharges", me, "微信充值", charge.optInt("count")).put("fromType", 1);
			}
			return new JSONObject().put("status", charge.optInt("status"));
		});

		s.on("/order/pay", q -> {
			JSONObject me = q.me(), order = myOrder(s, q, 1, "订单不是待付款");
			int coins = order.optInt("coins");
			if (me.optInt("coin") + me.optInt("gift") < coins) {
				throw new Server.Fail("您的金币不足");
			}
			int fromCoin = Math.min(coins, me.optInt("coin")), fromGift = coins - fromCoin;
			me.put("coin", me.optInt("coin") - fromCoin);
			me.put("gift", me.optInt("gift") - fromGift);
			String title = order.optJSONObject("activity").optString("title");
			if (fromCoin > 0) {
				record(s, "coinSpends", me, "支付订单:" + title, fromCoin);
			}
			if (fromGift > 0) {
				record(s, "giftSpends", me, "支付订单:" + title, fromGift);
			}
			JSONObject pin = Server.byId(s.table("activities"), order.optInt("activityId"));
			JSONObject owner = pin == null ? null : s.byId(pin.optInt("userid"));
			if (owner != null && coins > 0) {
				owner.put("gift", owner.optInt("gift") + coins);
				record(s, "giftObtains", owner, me.optString("nickname") + "支付订单:" + title, coins);
			}
			order.put("status", 2);
			q.msg = "支付成功";
			return new JSONObject().put("userCoins", me.optInt("coin")).put("userGifts", me.optInt("gift"));
		});

		s.on("/order/cancel", q -> {
			JSONObject order = myOrder(s, q, -1, null);
			if (order.optInt("status") > 1) {
				throw new Server.Fail("订单不能取消");
			}
			order.put("status", 4);
			q.msg = "订单已取消";
			return null;
		});

		// 评价: 1-5 星, 1-3 个印象 (baseData friendImpression 的 id), 文字; 订单完成
		s.on("/order/appraise", q -> {
			JSONObject order = myOrder(s, q, 2, "订单不是待评价");
			String[] ids = q.str("impressionIds").split(",");
			if (q.str("impressionIds").isEmpty() || ids.length > 3) {
				throw new Server.Fail("请选择1-3个标签");
			}
			if (q.num("score") < 1 || q.num("score") > 5) {
				throw new Server.Fail("请给TA的评分");
			}
			order.put("impressionIds", q.str("impressionIds"));
			order.put("score", q.num("score"));
			order.put("appraise", q.str("content"));
			order.put("status", 3);
			q.msg = "评价成功";
			return new JSONObject().put("id", order.getInt("id")).put("status", 3);
		});
	}

	/** The caller's order of param id, at the given status (-1: any). */
	private static JSONObject myOrder(Server s, Server.Req q, int status, String wrongStatus) throws Exception {
		JSONObject order = Server.byId(s.table("orders"), q.num("id"));
		if (order == null || order.optInt("userid") != q.me().getInt("id")) {
			throw new Server.Fail("订单不存在");
		}
		if (status >= 0 && order.optInt("status") != status) {
			throw new Server.Fail(wrongStatus);
		}
		return order;
	}

	/** Adds a record of the user to the table. */
	private static JSONObject record(Server s, String table, JSONObject user, String remark, int count) throws Exception {
		JSONObject r = new JSONObject();
		r.put("id", s.nextId());
		r.put("userid", user.getInt("id"));
		r.put("remark", remark);
		r.put("count", count);
		r.put("code", String.format("%08d", r.getInt("id")));
		r.put("createTs", System.currentTimeMillis());
		s.table(table).put(r);
		return r;
	}
}
