/* Stand-in for the app's backend, server module: 拼/报名/评论: /activity/create, /activity/near, /activity/mine, /activity/joined, /activity/detail, /activity/stopApply, /activity/close, /apply/list, /apply/agree, /apply/add, /apply/cancel, /comment/filter, /comment/add, /comment/list, /assess/labels, /assess/add, /report/add */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PinApi {
	static void register(Server s) {
		registerDetail(s);
		registerLists(s);
		registerPublish(s);
	}

	// ---------------- 发布 ----------------
	// 发起人付的金币先扣 coin, 不够再扣 gift; 记在活动的 coins 上 (关闭时退回)

	private static void registerPublish(Server s) {
		s.on("/activity/create", q -> {
			JSONObject me = q.me();
			int coins = q.num("coins");
			if (me.optInt("coin") + me.optInt("gift") < coins) {
				throw new Server.Fail("您的金币数量不够");
			}
			int fromCoin = Math.min(coins, me.optInt("coin"));
			me.put("coin", me.optInt("coin") - fromCoin);
			me.put("gift", me.optInt("gift") - (coins - fromCoin));

			JSONObject row = new JSONObject();
			row.put("id", s.nextId());
			row.put("userid", me.getInt("id"));
			row.put("type", q.num("type"));
			row.put("status", 0);
			for (String key : new String[] { "title", "feeType", "address", "pinUrl", "startAddress" }) {
				row.put(key, q.str(key));
			}
			// 拼饭: 餐厅的商区, JSON 数组的文本; 最后一个作 areastr
			JSONArray regions = q.str("regions").isEmpty() ? new JSONArray() : new JSONArray(q.str("regions"));
			row.put("regions", regions);
			row.put("areastr", regions.optString(regions.length() - 1));
			row.put("remark", q.str("remark"));
			row.put("remarks", q.str("remark"));
			row.put("userSex", q.num("userSex"));
			row.put("userCount", q.num("userCount"));
			row.put("coins", coins);
			row.put("girlFriend", q.bool("girlFriend") ? 1 : 0);
			// 拼车 (type 0) 的坐标是起点, 其他是目的地
			String at = q.num("type") == 0 ? "start" : "end";
			row.put(at + "Lat", q.dbl("lat"));
			row.put(at + "Lng", q.dbl("lng"));
			row.put("startTime", time(q.str("startTime")));
			row.put("endTime", time(q.str("endTime")));
			row.put("applyCount", 0);
			row.put("vistCount", 0);
			row.put("createTs", System.currentTimeMillis());
			s.table("activities").put(row);
			q.msg = "发布成功";
			return showPin(s, row, me.getInt("id"));
		});
	}

	/** "yyyy-MM-dd HH:mm" → ms, 0 if blank or unreadable */
	private static long time(String text) {
		try {
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}

	// ---------------- 详情, 报名, 评论, 评价, 举报 ----------------
	// activities: status 0 报名中, 1 已关闭, 2 已满员, 4 报名结束; 发起人在 userid
	// applies {id, activityId, userid, applyStatus 1 待同意/2 已同意, level, createTs}
	// comments {id, activityId, parentId, content, createTs, user, replyUser}
	// orders: 同意报名时生成 (OrderDT 读的字段), 付款人是报名的人

	/** 活动 + 发起人 user + 调用者的 applyStatus (0 未报名) */
	static JSONObject showPin(Server s, JSONObject row, int me) throws Exception {
		JSONObject pin = new JSONObject(row.toString());
		pin.put("user", Server.show(s.byId(row.optInt("userid"))));
		JSONObject apply = applyOf(s, row.getInt("id"), me);
		pin.put("applyStatus", apply == null ? 0 : apply.getInt("applyStatus"));
		return pin;
	}

	private static JSONObject applyOf(Server s, int activityId, int userid) {
		JSONArray all = s.table("applies");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.optJSONObject(i);
			if (a.optInt("activityId") == activityId && a.optInt("userid") == userid) {
				return a;
			}
		}
		return null;
	}

	private static int accepted(Server s, int activityId) {
		int n = 0;
		JSONArray all = s.table("applies");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.optJSONObject(i);
			n += a.optInt("activityId") == activityId && a.optInt("applyStatus") == 2 ? 1 : 0;
		}
		return n;
	}

	private static JSONObject pin(Server s, int id) throws Server.Fail {
		JSONObject row = Server.byId(s.table("activities"), id);
		if (row == null) {
			throw new Server.Fail("活动不存在");
		}
		return row;
	}

	/** 只有发起人能做的 */
	private static JSONObject ownPin(Server s, Server.Req q, int id) throws Server.Fail {
		JSONObject row = pin(s, id);
		if (row.optInt("userid") != q.me().optInt("id")) {
			throw new Server.Fail("不是你发起的活动");
		}
		return row;
	}

	private static boolean banned(Server s, String text) {
		JSONArray words = s.seed.optJSONArray("bannedWords");
		for (int i = 0; words != null && i < words.length(); i++) {
			if (text.contains(words.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static void registerDetail(Server s) {
		s.on("/activity/detail", q -> {
			JSONObject row = pin(s, q.num("id"));
			int me = q.me().getInt("id");
			if (q.bool("visit") && row.optInt("userid") != me) {
				row.put("vistCount", row.optInt("vistCount") + 1);
			}
			return showPin(s, row, me);
		});

		s.on("/activity/stopApply", q -> {
			JSONObject row = ownPin(s, q, q.num("id"));
			if (row.optInt("status") != 0 && row.optInt("status") != 2) {
				throw new Server.Fail("活动已不在报名中");
			}
			row.put("status", 4);
			return null;
		});

		// 没人加入时才能关闭, 退回发布时付的金币
		s.on("/activity/close", q -> {
			JSONObject row = ownPin(s, q, q.num("id"));
			if (row.optInt("status") == 1) {
				throw new Server.Fail("活动已关闭");
			}
			if (accepted(s, row.getInt("id")) > 0) {
				throw new Server.Fail("已有人加入,不能关闭");
			}
			row.put("status", 1);
			JSONObject owner = q.me();
			owner.put("coin", owner.optInt("coin") + row.optInt("coins"));
			return null;
		});

		s.on("/apply/list", q -> {
			ownPin(s, q, q.num("id"));
			JSONArray all = s.table("applies"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				if (a.optInt("activityId") == q.num("id")) {
					JSONObject each = new JSONObject(a.toString());
					each.put("user", Server.show(s.byId(a.optInt("userid"))));
					list.put(each);
				}
			}
			return list;
		});

		s.on("/apply/add", q -> {
			JSONObject row = pin(s, q.num("id")), me = q.me();
			if (row.optInt("userid") == me.getInt("id")) {
				throw new Server.Fail("不能报名自己的活动");
			}
			if (row.optInt("status") != 0) {
				throw new Server.Fail("活动已不在报名中");
			}
			if (applyOf(s, row.getInt("id"), me.getInt("id")) != null) {
				throw new Server.Fail("你已报名");
			}
			int sex = row.optInt("userSex");
			if (sex != 0 && sex != me.optInt("sex")) {
				throw new Server.Fail(sex == 1 ? "限男士报名" : "限女士报名");
			}
			JSONObject a = new JSONObject();
			a.put("id", s.nextId());
			a.put("activityId", row.getInt("id"));
			a.put("userid", me.getInt("id"));
			a.put("applyStatus", 1);
			a.put("level", me.optInt("level"));
			a.put("createTs", System.currentTimeMillis());
			s.table("applies").put(a);
			row.put("applyCount", row.optInt("applyCount") + 1);
			q.msg = "报名成功";
			return a;
		});

		// 只能取消还没被同意的报名
		s.on("/apply/cancel", q -> {
			JSONObject row = pin(s, q.num("id"));
			JSONObject a = applyOf(s, row.getInt("id"), q.me().getInt("id"));
			if (a == null) {
				throw new Server.Fail("你没有报名");
			}
			if (a.optInt("applyStatus") == 2) {
				throw new Server.Fail("已加入,不能取消");
			}
			Server.remove(s.table("applies"), each -> each == a);
			row.put("applyCount", Math.max(0, row.optInt("applyCount") - 1));
			q.msg = "已取消报名";
			return null;
		});

		// 同意: 报名人加入, 生成他的订单; 人满时活动为已满员
		s.on("/apply/agree", q -> {
			JSONObject a = Server.byId(s.table("applies"), q.num("id"));
			if (a == null) {
				throw new Server.Fail("报名不存在");
			}
			JSONObject row = ownPin(s, q, a.optInt("activityId"));
			if (a.optInt("applyStatus") != 1) {
				throw new Server.Fail("已处理过");
			}
			if (row.optInt("userCount") > 0 && accepted(s, row.getInt("id")) >= row.optInt("userCount")) {
				throw new Server.Fail("名额已满");
			}
			a.put("applyStatus", 2);
			if (row.optInt("status") == 0 && accepted(s, row.getInt("id")) == row.optInt("userCount")) {
				row.put("status", 2);
			}
			JSONObject order = new JSONObject();
			order.put("id", s.nextId());
			order.put("userid", a.getInt("userid"));
			order.put("activityId", row.getInt("id"));
			order.put("applyId", a.getInt("id"));
			order.put("status", 1);
			order.put("code", String.format("%08d", order.getInt("id")));
			order.put("coins", row.optInt("coins"));
			long start = row.optLong("startTime");
			order.put("expiredTs", start > 0 ? start : System.currentTimeMillis() + 24 * 3600 * 1000L);
			order.put("isCarUser", false);
			order.put("activity", showPin(s, row, a.getInt("userid")));
			order.put("createTs", System.currentTimeMillis());
			s.table("orders").put(order);
			return null;
		});

		s.on("/comment/filter", q -> {
			JSONObject o = new JSONObject();
			o.put("filterStaue", banned(s, q.str("content")) ? "true" : "false");
			return o;
		});

		s.on("/comment/add", q -> {
			JSONObject row = pin(s, q.num("activityId"));
			if (q.str("content").trim().isEmpty() || banned(s, q.str("content"))) {
				throw new Server.Fail("内容不能发布");
			}
			JSONObject c = new JSONObject();
			c.put("id", s.nextId());
			c.put("activityId", row.getInt("id"));
			c.put("parentId", q.num("parentId"));
			c.put("content", q.str("content").trim());
			c.put("createTs", System.currentTimeMillis());
			c.put("user", Server.show(q.me()));
			if (q.num("parentId") != 0) {
				JSONObject parent = Server.byId(s.table("comments"), q.num("parentId"));
				if (parent == null) {
					throw new Server.Fail("评论不存在");
				}
				c.put("replyUser", parent.getJSONObject("user"));
			}
			s.table("comments").put(c);
			row.put("commentCount", row.optInt("commentCount") + 1);
			return c;
		});

		// 新的在前
		s.on("/comment/list", q -> {
			JSONArray all = s.table("comments"), list = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--) {
				if (all.getJSONObject(i).optInt("activityId") == q.num("activityId")) {
					list.put(all.get(i));
				}
			}
			return Server.page(q, list, 20);
		});

		s.on("/assess/labels", q -> {
			JSONArray labels = s.seed.getJSONObject("labels").optJSONArray(q.str("sex"));
			return labels == null ? new JSONArray() : labels;
		});

		s.on("/assess/add", q -> {
			if (q.str("content").trim().isEmpty()) {
				throw new Server.Fail("请输入您的评价");
			}
			JSONObject a = new JSONObject();
			a.put("id", s.nextId());
			a.put("fromUserid", q.me().getInt("id"));
			a.put("toUserid", q.num("toUserid"));
			a.put("refId", q.num("id"));
			a.put("labels", q.str("labels"));
			a.put("content", q.str("content").trim());
			a.put("createTs", System.currentTimeMillis());
			s.table("assessments").put(a);
			return a;
		});

		// type 10 用户 (UserT), 1 活动 (PinDT)
		s.on("/report/add", q -> {
			if (q.str("content").trim().isEmpty()) {
				throw new Server.Fail("请选择举报原因");
			}
			JSONObject r = new JSONObject();
			r.put("id", s.nextId());
			r.put("userid", q.me().getInt("id"));
			r.put("type", q.num("type"));
			r.put("refId", q.num("refId"));
			r.put("content", q.str("content").trim());
			r.put("createTs", System.currentTimeMillis());
			s.table("reports").put(r);
			q.msg = "举报成功";
			return null;
		});
	}

	// ---------------- 列表: 附近的拼, 我发布的, 我参与的 ----------------

	/** 活动的位置: 拼车 (type 0) 用起点, 其他用终点 */
	private static int distanceTo(JSONObject row, double lat, double lng) {
		boolean che = row.optInt("type") == 0;
		return Server.distance(lat, lng, row.optDouble(che ? "startLat" : "endLat"),
				row.optDouble(che ? "startLng" : "endLng"));
	}

	private static JSONArray shown(Server s, java.util.List<JSONObject> rows, int me) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject row : rows) {
			list.put(showPin(s, row, me));
		}
		return list;
	}

	private static void registerLists(Server s) {
		// type 0 全部, 1 拼饭 (活动 type 1), 2 拼更多 (type >= 2); 未关闭的, 离调用者最近的在前; 未登录也可看
		s.on("/activity/near", q -> {
			JSONArray all = s.table("activities");
			java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++) {
				JSONObject row = all.getJSONObject(i);
				int type = row.optInt("type");
				boolean fits = q.num("type") == 0 || (q.num("type") == 1 ? type == 1 : type >= 2);
				if (fits && row.optInt("status") != 1) {
					rows.add(row);
				}
			}
			double lat = q.dbl("lat"), lng = q.dbl("lng");
			rows.sort(java.util.Comparator.comparingInt(row -> distanceTo(row, lat, lng)));
			return Server.page(q, shown(s, rows, q.num("userid")), 10);
		});

		// 我发布的, 新的在前
		s.on("/activity/mine", q -> {
			int me = q.me().getInt("id");
			JSONArray all = s.table("activities");
			java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
			for (int i = all.length() - 1; i >= 0; i--) {
				if (all.getJSONObject(i).optInt("userid") == me) {
					rows.add(all.getJSONObject(i));
				}
			}
			rows.sort(java.util.Comparator.comparingLong(row -> -row.optLong("createTs")));
			return Server.page(q, shown(s, rows, me), 10);
		});

		// 我报名的, 最近报名的在前
		s.on("/activity/joined", q -> {
			int me = q.me().getInt("id");
			JSONArray applies = s.table("applies");
			java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
			for (int i = applies.length() - 1; i >= 0; i--) {
				JSONObject a = applies.getJSONObject(i);
				JSONObject row = Server.byId(s.table("activities"), a.optInt("activityId"));
				if (a.optInt("userid") == me && row != null) {
					rows.add(row);
				}
			}
			return Server.page(q, shown(s, rows, me), 10);
		});
	}
}
