/*
 * Stand-in for the DianPing API (server module): /v1/business/find_businesses over seed.json's restaurants
 * (DianPing's own answer shape, not the envelope: api.md §2). 每页 20 条, page 从 1 起.
 * GET /restaurant/<business_id>: 商户页面 (business_url), 一页 HTML.
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DianPing {
	static void register(Server s) throws JSONException {
		// 种子里的商户页面 (business_url, 拼饭的 pinUrl) 是本服务的绝对地址
		absolute(s, s.table("restaurants"), "business_url");
		absolute(s, s.table("activities"), "pinUrl");
		// Nothing here reads an appkey or sign parameter, so unsigned requests still get results.
		// The real DianPing open API checks each request's signature and answers with an error
		// status when it does not match.
		s.on("/v1/business/find_businesses", q -> {
			boolean around = q.has("latitude");
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray all = s.table("restaurants");
			for (int i = 0; i < all.length(); i++) {
				JSONObject r = all.getJSONObject(i);
				// 经纬度 + 半径, 或者 城市 + 商区
				boolean ok = around ? Server.distance(q.dbl("latitude"), q.dbl("longitude"), r.optDouble("latitude"),
						r.optDouble("longitude")) <= q.num("radius")
						: r.optString("city").equals(q.str("city")) && has(r, "regions", q.str("region"));
				// "美食" = 全部菜系
				ok = ok && (q.str("category").equals("美食") || has(r, "categories", q.str("category")));
				String keyword = q.str("keyword");
				ok = ok && (keyword.isEmpty() || r.optString("name").contains(keyword)
						|| has(r, "regions", keyword) || has(r, "categories", keyword));
				if (ok) {
					found.add(r);
				}
			}
			// 7 离我最近, 8 人均最低, 9 人均最高; 其他照原来的顺序
			int sort = q.num("sort");
			if (sort == 7) {
				found.sort(Comparator.comparingInt(r -> Server.distance(q.dbl("latitude"), q.dbl("longitude"),
						r.optDouble("latitude"), r.optDouble("longitude"))));
			} else if (sort == 8 || sort == 9) {
				found.sort(Comparator.comparingInt(r -> (sort == 8 ? 1 : -1) * r.optInt("avg_price")));
			}

			JSONArray businesses = new JSONArray();
			int page = Math.max(1, q.num("page"));
			for (int i = (page - 1) * 20; i < found.size() && i < page * 20; i++) {
				businesses.put(found.get(i));
			}
			JSONObject o = new JSONObject();
			o.put("status", "OK");
			o.put("total_count", found.size());
			o.put("count", businesses.length());
			o.put("businesses", businesses);
			return new Server.Raw(o);
		});
	}

	private static void absolute(Server s, JSONArray rows, String key) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (row.optString(key).startsWith("/")) {
				row.put(key, s.url() + row.optString(key));
			}
		}
	}

	/** 商户页面: 店名, 地址 (城市和商区), 人均, 菜系; 没有这家店为 null */
	static String page(Server s, String id) {
		JSONArray all = s.table("restaurants");
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.optJSONObject(i);
			if (String.valueOf(r.optInt("business_id")).equals(id)) {
				return "<html><head><meta charset=\"utf-8\"><title>" + r.optString("name") + "</title></head><body><h1>"
						+ r.optString("name") + "</h1><p>" + r.optString("city") + " " + join(r.optJSONArray("regions"))
						+ "</p><p>人均 " + r.optInt("avg_price") + " 元</p><p>" + join(r.optJSONArray("categories"))
						+ "</p></body></html>";
			}
		}
		return null;
	}

	private static String join(JSONArray list) {
		List<String> parts = new ArrayList<String>();
		for (int i = 0; list != null && i < list.length(); i++) {
			parts.add(list.optString(i));
		}
		return String.join(" ", parts);
	}

	private static boolean has(JSONObject r, String key, String value) {
		JSONArray list = r.optJSONArray(key);
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}
}
