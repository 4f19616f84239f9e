/*
 * Stand-in for the app's backend, server module: 关注/黑名单/签到/赞/附近的人: /user/addBlackUser, /user/deleteBlackUser,
 * /user/followUser, /user/cancelFollowUser, /user/blackList, /user/near, /zan/send, /checkin/add, /checkin/near.
 * Tables: "follows", "blacks" {id, userid, relationUserid, createTs}; "zans" {id, userid, relationUserid, count,
 * createTs} (each also adds count to the receiver's "zan"); "checkins" {id, userid, words, lat, lng, createTs}.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PeopleApi {
	/** 附近: 5 公里内 */
	static final int NEAR_METRES = 5000;

	static void register(Server s) {
		relation(s, "/user/addBlackUser", "/user/deleteBlackUser", "blacks", "blackUserid");
		relation(s, "/user/followUser", "/user/cancelFollowUser", "follows", "followUserid");

		// 我的黑名单, 新的在前: {id, createTs, relationUser}
		s.on("/user/blackList", q -> {
			int me = q.me().getInt("id");
			JSONArray all = new JSONArray();
			JSONArray rows = s.table("blacks");
			for (int i = rows.length() - 1; i >= 0; i--) {
				JSONObject row = rows.getJSONObject(i);
				if (row.getInt("userid") == me) {
					all.put(new JSONObject().put("id", row.get("id")).put("createTs", row.get("createTs"))
							.put("relationUser", Server.show(s.byId(row.getInt("relationUserid")))));
				}
			}
			return Server.page(q, all, 20);
		});

		// 附近的人: 除我以外有位置的用户, 由近到远, 带 distance
		s.on("/user/near", q -> {
			int me = q.me().getInt("id");
			java.util.List<JSONObject> near = new java.util.ArrayList<JSONObject>();
			for (int i = 0; i < s.users.length(); i++) {
				JSONObject u = s.users.getJSONObject(i);
				if (u.getInt("id") != me && (u.optDouble("lat") != 0 || u.optDouble("lng") != 0)) {
					JSONObject shown = Server.show(u);
					shown.put("distance", q.distanceTo(u));
					near.add(shown);
				}
			}
			near.sort((a, b) -> a.optInt("distance") - b.optInt("distance"));
			return Server.page(q, new JSONArray(near), 20);
		});

		// 送赞: 每个选中的人的 zan 加 count
		s.on("/zan/send", q -> {
			int me = q.me().getInt("id");
			int count = q.num("count");
			if (count != 1 && count != 5 && count != 10) {
				throw new Server.Fail("请选择送赞数量");
			}
			String[] ids = q.str("userIds").trim().isEmpty() ? new String[0] : q.str("userIds").split(",");
			if (ids.length == 0) {
				throw new Server.Fail("请选择送赞的人");
			}
			for (String id : ids) {
				if (s.byId(Integer.parseInt(id.trim())) == null) {
					throw new Server.Fail("用户不存在");
				}
			}
			for (String id : ids) {
				JSONObject to = s.byId(Integer.parseInt(id.trim()));
				to.put("zan", to.optInt("zan") + count);
				s.table("zans").put(new JSONObject().put("id", s.nextId()).put("userid", me)
						.put("relationUserid", to.getInt("id")).put("count", count)
						.put("createTs", System.currentTimeMillis()));
			}
			q.msg = "送赞成功";
			return null;
		});

		s.on("/checkin/add", q -> {
			JSONObject me = q.me();
			if (q.str("words").trim().isEmpty()) {
				throw new Server.Fail("请输入内容");
			}
			if (q.dbl("lat") == 0 && q.dbl("lng") == 0) {
				throw new Server.Fail("尚未获取您的坐标信息");
			}
			JSONObject row = new JSONObject().put("id", s.nextId()).put("userid", me.getInt("id"))
					.put("words", q.str("words")).put("lat", q.dbl("lat")).put("lng", q.dbl("lng"))
					.put("createTs", System.currentTimeMillis());
			s.table("checkins").put(row);
			q.msg = "签到成功";
			return showCheckIn(s, row);
		});

		// 我附近 (NEAR_METRES 内) 的签到, 新的在前
		s.on("/checkin/near", q -> {
			JSONArray all = new JSONArray();
			JSONArray rows = s.table("checkins");
			for (int i = rows.length() - 1; i >= 0; i--) {
				JSONObject row = rows.getJSONObject(i);
				if (q.distanceTo(row) <= NEAR_METRES) {
					all.put(showCheckIn(s, row));
				}
			}
			return Server.page(q, all, 10);
		});
	}

	/** on: add a row caller → target (once); off: remove it. */
	private static void relation(Server s, String on, String off, String table, String param) {
		s.on(on, q -> {
			int me = q.me().getInt("id");
			int to = q.num(param);
			if (s.byId(to) == null || to == me) {
				throw new Server.Fail("用户不存在");
			}
			if (!AccountApi.related(s.table(table), me, to)) {
				s.table(table).put(new JSONObject().put("id", s.nextId()).put("userid", me).put("relationUserid", to)
						.put("createTs", System.currentTimeMillis()));
			}
			return null;
		});
		s.on(off, q -> {
			int me = q.me().getInt("id");
			int to = q.num(param);
			Server.remove(s.table(table), row -> row.optInt("userid") == me && row.optInt("relationUserid") == to);
			return null;
		});
	}

	/** A check-in with its user. */
	private static JSONObject showCheckIn(Server s, JSONObject row) throws Exception {
		return new JSONObject(row.toString()).put("user", Server.show(s.byId(row.getInt("userid"))));
	}
}
