/* Stand-in for the app's backend, server module (系统): version, base data, location, push binding, image upload. */
package server;

import org.json.JSONObject;

final class SystemApi {
	static void register(Server s) {
		s.on("/system/baseData", q -> new JSONObject(s.seed.getJSONObject("baseData").toString()));

		// 空 = 已是最新
		s.on("/system/version", q -> newer(s.version.optString("version"), q.str("version"))
				? new JSONObject(s.version.toString()) : null);

		s.on("/user/location", q -> {
			JSONObject me = q.me();
			me.put("lat", q.dbl("lat"));
			me.put("lng", q.dbl("lng"));
			me.put("city", q.str("city"));
			return null;
		});

		s.on("/push/bind", q -> {
			JSONObject me = q.me();
			me.put("pushUserId", q.str("pushUserId"));
			me.put("channelId", q.str("channelId"));
			return null;
		});

		// 网页用户 → 推送通道
		s.on("/push/sendmsgtoph", q -> {
			if (q.str("username").isEmpty()) {
				throw new Server.Fail("缺少用户名");
			}
			Server.remove(s.table("webPush"), row -> row.optString("username").equals(q.str("username")));
			JSONObject row = new JSONObject();
			row.put("id", s.nextId());
			row.put("username", q.str("username"));
			row.put("requestId", q.str("requestId"));
			row.put("channelId", q.str("channelId"));
			s.table("webPush").put(row);
			return null;
		});

		s.on("/upload", q -> {
			if (q.body.length == 0) {
				throw new Server.Fail("没有图片");
			}
			String name = s.nextId() + ".jpg";
			s.files.put(name, q.body);
			return name;
		});
	}

	/** a > b, compared number by number ("2.0.10" > "2.0.9") */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
			int n = i < y.length && !y[i].trim().isEmpty() ? Integer.parseInt(y[i].trim()) : 0;
			if (m != n) {
				return m > n;
			}
		}
		return false;
	}
}
