/*
 * Stand-in for the app's backend, server module (消息/车/反馈/文档/定向屏蔽). Tables: "msgs" {id, userid (owner), type, refId, content,
 * createTs, read}; "cars" {id, userid (owner), status (1 审核通过), brandIcon, plateNo, brand, model};
 * "blocks" {id, userid, username, mobile, createTs} (at most 20 a user); "feedbacks" {id, userid, content, createTs}.
 * Documents (/system/doc) come from seed.json's "documents": {type: {title, content}}.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class MsgApi {
	static void register(Server s) {
		// 我的消息, lastTime 之后的, 新的在前
		s.on("/msg/list", q -> {
			int me = q.me().getInt("id");
			JSONArray all = s.table("msgs"), list = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject m = all.getJSONObject(i);
				if (m.optInt("userid") == me && m.optLong("createTs") > q.lng("lastTime")) {
					list.put(m);
				}
			}
			return list;
		});

		s.on("/msg/readAll", q -> {
			JSONArray all = mine(s, q, "msgs");
			for (int i = 0; i < all.length(); i++) {
				all.getJSONObject(i).put("read", 1);
			}
			return null;
		});

		s.on("/msg/delete", q -> {
			remove(s, q, "msgs", "消息不存在");
			return null;
		});

		s.on("/msg/deleteAll", q -> {
			int me = q.me().getInt("id");
			Server.remove(s.table("msgs"), m -> m.optInt("userid") == me);
			return null;
		});

		s.on("/feedback/add", q -> {
			if (q.str("content").trim().isEmpty()) {
				throw new Server.Fail("请输入您的意见");
			}
			s.table("feedbacks").put(row(s, q).put("content", q.str("content")));
			return null;
		});

		// 文档: 10 使用手册, 11 用户协议, 12 简介
		s.on("/system/doc", q -> {
			JSONObject doc = s.seed.getJSONObject("documents").optJSONObject(q.str("type"));
			if (doc == null) {
				throw new Server.Fail("文档不存在");
			}
			return new JSONObject(doc.toString());
		});

		// 定向屏蔽, 新的在前
		s.on("/block/list", q -> {
			JSONArray all = mine(s, q, "blocks"), list = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--) {
				list.put(all.get(i));
			}
			return list;
		});

		s.on("/block/add", q -> {
			if (q.str("username").trim().isEmpty() || q.str("mobile").trim().isEmpty()) {
				throw new Server.Fail("姓名和手机号不能为空");
			}
			if (mine(s, q, "blocks").length() >= 20) {
				throw new Server.Fail("最多屏蔽20人");
			}
			JSONObject row = row(s, q).put("username", q.str("username")).put("mobile", q.str("mobile"));
			s.table("blocks").put(row);
			return row;
		});

		s.on("/block/delete", q -> {
			remove(s, q, "blocks", "记录不存在");
			return null;
		});

		// 某人的车
		s.on("/car/list", q -> {
			JSONArray all = s.table("cars"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optInt("userid") == q.num("id")) {
					list.put(all.getJSONObject(i));
				}
			}
			return list;
		});

		// 默认车: 自己的, 审核通过的
		s.on("/car/default", q -> {
			JSONObject car = myCar(s, q);
			if (car.optInt("status") != 1) {
				throw new Server.Fail("未审核车子不能设置为默认");
			}
			q.me().put("defaultCarId", car.getInt("id"));
			return null;
		});

		s.on("/car/delete", q -> {
			JSONObject car = myCar(s, q);
			Server.remove(s.table("cars"), r -> r == car);
			if (q.me().optInt("defaultCarId") == car.getInt("id")) {
				q.me().put("defaultCarId", 0);
			}
			return null;
		});

		// id 0 新增 (待审核), 否则修改自己的车
		s.on("/car/save", q -> {
			if (q.str("plateNo").trim().isEmpty() || q.str("brand").trim().isEmpty()) {
				throw new Server.Fail("车牌号和品牌不能为空");
			}
			JSONObject car;
			if (q.num("id") == 0) {
				car = new JSONObject().put("id", s.nextId()).put("userid", q.me().getInt("id")).put("status", 0)
						.put("brandIcon", "");
				s.table("cars").put(car);
			} else {
				car = myCar(s, q);
			}
			car.put("plateNo", q.str("plateNo")).put("brand", q.str("brand")).put("model", q.str("model"));
			return car;
		});
	}

	/** 我的行 (列 userid) */
	private static JSONArray mine(Server s, Server.Req q, String table) throws Exception {
		int me = q.me().getInt("id");
		JSONArray all = s.table(table), list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optInt("userid") == me) {
				list.put(all.getJSONObject(i));
			}
		}
		return list;
	}

	/** 新行 {id, userid, createTs} */
	private static JSONObject row(Server s, Server.Req q) throws Exception {
		return new JSONObject().put("id", s.nextId()).put("userid", q.me().getInt("id"))
				.put("createTs", System.currentTimeMillis());
	}

	/** 删掉我的一行 (参数 id) */
	private static void remove(Server s, Server.Req q, String table, String missing) throws Exception {
		int me = q.me().getInt("id");
		if (Server.remove(s.table(table), r -> r.optInt("id") == q.num("id") && r.optInt("userid") == me) == 0) {
			throw new Server.Fail(missing);
		}
	}

	/** 参数 id 指的我的车 */
	private static JSONObject myCar(Server s, Server.Req q) throws Exception {
		JSONObject car = Server.byId(s.table("cars"), q.num("id"));
		if (car == null || car.optInt("userid") != q.me().getInt("id")) {
			throw new Server.Fail("车子不存在");
		}
		return car;
	}
}
