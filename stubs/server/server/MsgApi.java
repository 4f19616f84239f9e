package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server module (消息/车/反馈/文档). Messages are rows of table "msgs":
 * {id, userid (owner), type, refId, content, createTs, read}.
 * Issue 11 adds /msg/readAll, /msg/delete, /msg/deleteAll, /feedback/add, /system/doc,
 * /block/list, /block/add, /block/delete, /car/list, /car/default, /car/delete, /car/save.
 */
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

		// issue 9 (PEOPLE), minimal until issue 11's car section: 某人的车, table "cars" {id, userid (owner), status, brandIcon, plateNo, brand, model}
		s.on("/car/list", q -> {
			JSONArray all = s.table("cars"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optInt("userid") == q.num("id")) {
					list.put(all.getJSONObject(i));
				}
			}
			return list;
		});
	}
}
