/*
 * Stand-in for the app's backend, server module: 用户资料: /user/update, /user/preference, /user/checkInfo, /user/look, /user/lookList.
 * Table "visits": {id, userid (visitor), relationUserid (visited), createTs}; the visited user's "vist" counts unseen visits.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class ProfileApi {
	/** Fields /user/update takes (sex and myInvitationCode are not among them). */
	private static final String[] FIELDS = { "nickname", "birthday", "signature", "hometown", "company", "interest",
			"school", "career", "liveCity", "commonAddress", "avatar", "photos", "remark" };

	static void register(Server s) {
		s.on("/user/update", q -> {
			JSONObject me = q.me();
			if (q.str("nickname").trim().isEmpty()) {
				throw new Server.Fail("请输入昵称");
			}
			if (q.str("photos").split(",").length > 5) {
				throw new Server.Fail("最多5张照片");
			}
			for (String key : FIELDS) {
				if (q.has(key)) {
					me.put(key, q.str(key));
				}
			}
			return Server.show(me);
		});

		s.on("/user/preference", q -> {
			q.me().put("preference", q.str("preference"));
			return null;
		});

		// 资料完整 = 有头像、生日和签名
		s.on("/user/checkInfo", q -> {
			JSONObject u = s.byId(q.num("id"));
			if (u == null) {
				throw new Server.Fail("用户不存在");
			}
			JSONObject payload = new JSONObject();
			payload.put("checkStaue", !u.optString("avatar").isEmpty() && !u.optString("birthday").isEmpty()
					&& !u.optString("signature").isEmpty());
			return payload;
		});

		s.on("/user/look", q -> {
			JSONObject me = q.me();
			JSONObject target = s.byId(q.num("id"));
			if (target == null) {
				throw new Server.Fail("用户不存在");
			}
			if (target != me) {
				JSONObject visit = new JSONObject();
				visit.put("id", s.nextId());
				visit.put("userid", me.getInt("id"));
				visit.put("relationUserid", target.getInt("id"));
				visit.put("createTs", System.currentTimeMillis());
				s.table("visits").put(visit);
				target.put("vist", target.optInt("vist") + 1);
			}
			return null;
		});

		// 看过我的人, 新的在前; 看过后 vist 清零
		s.on("/user/lookList", q -> {
			JSONObject me = q.me();
			JSONArray visits = s.table("visits");
			java.util.List<JSONObject> mine = new java.util.ArrayList<JSONObject>();
			for (int i = 0; i < visits.length(); i++) {
				if (visits.getJSONObject(i).optInt("relationUserid") == me.getInt("id")) {
					mine.add(visits.getJSONObject(i));
				}
			}
			mine.sort((a, b) -> Long.compare(b.optLong("createTs"), a.optLong("createTs")));
			JSONArray all = new JSONArray();
			for (JSONObject visit : mine) {
				JSONObject visitor = Server.show(s.byId(visit.optInt("userid")));
				if (visitor != null && (q.dbl("lat") != 0 || q.dbl("lng") != 0)) {
					visitor.put("distance", q.distanceTo(visitor));
				}
				JSONObject row = new JSONObject();
				row.put("createTs", visit.optLong("createTs"));
				row.put("relationUser", visitor == null ? JSONObject.NULL : visitor);
				all.put(row);
			}
			me.put("vist", 0);
			return Server.page(q, all, 10);
		});
	}
}
