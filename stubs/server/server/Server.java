/*
 * Stand-in for the app's backend server (and the DianPing API): plain Java on com.sun.net.httpserver,
 * state in memory, seed data from stubs/server/seed.json. Every answer is computed from the state
 * and the request.
 *
 * Envelope: {code:200, msg, payload} (payload omitted when the handler returns null);
 * a handler's Server.Fail(msg) gives {code:500, msg}. Paging: Server.page(q, all, size) →
 * {page: requested+1, pagesCount, resultList} for a zero-based request param "page".
 * Every call carries "userid" (the logged-in user, 0 if none): q.me() is that user.
 * Headers d/v/s/t are accepted and not checked. A handler returning new Server.Raw(json) sends json bare.
 *
 * Endpoints (HttpService method → path, params besides userid; module that answers):
 * 帐号 AccountApi
 *   login              POST /user/login          mobile, pwd(md5)            → own user
 *   register           POST /user/register       mobile, pwd, invitationCode, validCode → own user
 *   mobileValid        POST /user/mobileValid    mobile, type                (the code is not answered: table validCodes)
 *   checkValidCode     POST /user/checkValidCode mobile, validCode
 *   resetPwd           POST /user/resetPwd       mobile, pwd, validCode
 *   userMobileVerified POST /user/mobileVerified validCode
 *   modifyPwd          POST /user/modifyPwd      oldPwd, newPwd
 *   getUserInfo        GET  /user/info           id, lat, lng                → user (+isBlackUser, isFollowed, distance)
 * 用户 ProfileApi
 *   updateUserInfo     POST /user/update         nickname, birthday, … photos, remark → own user
 *   setPreference      POST /user/preference     preference
 *   getCheckUserInfo   GET  /user/checkInfo      id                          → {checkStaue}
 *   lookUser           POST /user/look           id
 *   getLookUsers       GET  /user/lookList       page, lat, lng              → paged
 * 用户 PeopleApi
 *   doUserHttp         POST /user/addBlackUser, /user/deleteBlackUser  blackUserid
 *                      POST /user/followUser, /user/cancelFollowUser   followUserid
 *   getBlackUsers      GET  /user/blackList      page                        → paged
 *   deleteBlackUser    POST /user/deleteBlackUser blackUserid
 *   getNearUsers       GET  /user/near           page, lat, lng              → paged
 *   sendZan            POST /zan/send            userIds (comma), count
 * 签到 PeopleApi
 *   checkIn            POST /checkin/add         words, lat, lng             → check-in
 *   getNearCheckIn     GET  /checkin/near        page, lat, lng              → paged
 * 拼 PinApi
 *   createActivity     POST /activity/create     type, title, userSex, userCount, feeType, coins, address, lat, lng,
 *                                                startTime, endTime, remark, girlFriend, pinUrl, regions, startAddress
 *   getNearbyActivity  GET  /activity/near       type, page, lat, lng        → paged
 *   getMyActivity      GET  /activity/mine       page                        → paged
 *   getMyJoinActivity  GET  /activity/joined     page                        → paged
 *   getActivityDetail  GET  /activity/detail     id, visit(true/false)       → activity
 *   stopActivityApply  POST /activity/stopApply  id
 *   closeActivity      POST /activity/close      id
 * 报名 PinApi
 *   getActivityApplyList GET /apply/list         id (activity)               → array
 *   agreeActivityApply POST /apply/agree         id (application)
 *   applyActivity      POST /apply/add           id (activity)
 *   cancelApply        POST /apply/cancel        id (activity)
 * 评论 PinApi
 *   filterStr          POST /comment/filter      content                     → {filterStaue}
 *   replyActivity      POST /comment/add         activityId, parentId, content → comment
 *   getComments        GET  /comment/list        activityId, page            → paged
 *   queryLabel         GET  /assess/labels       sex                         → [{key, value}]
 *   saveAssess         POST /assess/add          content, labels, toUserid, fromUserid, id
 *   report             POST /report/add          type, refId, content
 * 订单 CoinApi
 *   appraiseOrder      POST /order/appraise      id, impressionIds, score, content
 *   payOrder           POST /order/pay           id                          → {userCoins, userGifts}
 *   cancelOrder        POST /order/cancel        id
 * 金币 CoinApi
 *   getCoinSpendRecord GET  /coin/spend          page    (paged; likewise:)
 *   getCoinChargeRecord GET /coin/charge, getCoinExchangeRecord GET /coin/exchange,
 *   getGiftObtainRecord GET /gift/obtain, getGiftSpendRecord GET /gift/spend
 *   getCommodity       GET  /mall/list                                       → array
 *   coinExchange       POST /mall/exchange       id, count, contact, phone, address → {userCoin, commodityCount}
 *   queryChargeWechatOrder POST /coin/wechatQuery prepayId                   → {status}
 * 车 MsgApi
 *   getMyCars          GET  /car/list            id (owner)                  → array
 *   setDefaultCar      POST /car/default         id
 *   deleteCar          POST /car/delete          id
 *   saveCar            POST /car/save            id (0 = new), plateNo, brand, model → car
 * 消息 MsgApi
 *   getMsg             GET  /msg/list            lastTime                    → array
 *   readAllMsg         POST /msg/readAll
 *   deleteMsg          POST /msg/delete          id
 *   deleteAllMsg       POST /msg/deleteAll
 *   feedback           POST /feedback/add        content
 *   getDoc             GET  /system/doc          type (10/11/12)
 * 系统 SystemApi
 *   getBaseData        GET  /system/baseData                                 → object
 *   checkVersion       GET  /system/version      version                     → none or {version, downloadPath}
 *   uploadLocation     POST /user/location       lat, lng, city
 *   bindBaiduPushInfo  POST /push/bind           pushUserId, channelId
 *   sendmsgtoph        POST /push/sendmsgtoph    username, requestId, channelId
 *   uploadImage        POST /upload?userid=      raw bytes (chunked)         → stored name (served at /upload/temp/<name>)
 * DianPing (DianPingService, base solmemex.dianping = url())
 *   GET /v1/business/find_businesses  page, sort, latitude/longitude/radius or city/region, category, keyword
 *   GET /restaurant/<business_id>     (business_url, pinUrl) → HTML page of that restaurant, 404 if none
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Server {

	public interface Api {
		Object call(Req q) throws Exception;
	}

	/** A refusal: answered as {code:500, msg}. */
	public static final class Fail extends Exception {
		public Fail(String msg) {
			super(msg);
		}
	}

	/** One request: params from the query and a form body, the raw body otherwise. */
	public final class Req {
		public final Map<String, String> params = new HashMap<String, String>();
		public byte[] body = new byte[0];
		/** The envelope's msg on success (a handler may set it). */
		public String msg = "成功";

		public boolean has(String name) {
			return params.containsKey(name);
		}

		/** The param, "" when absent. */
		public String str(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The param as int, 0 when absent or blank. */
		public int num(String name) {
			return (int) dbl(name);
		}

		public long lng(String name) {
			String v = str(name).trim();
			return v.isEmpty() ? 0 : Long.parseLong(v);
		}

		public double dbl(String name) {
			String v = str(name).trim();
			return v.isEmpty() ? 0 : Double.parseDouble(v);
		}

		public boolean bool(String name) {
			return "true".equals(str(name)) || "1".equals(str(name));
		}

		/** Metres from the params lat, lng to the row's lat, lng. */
		public int distanceTo(JSONObject row) {
			return distance(dbl("lat"), dbl("lng"), row.optDouble("lat"), row.optDouble("lng"));
		}

		/** The caller (param userid). */
		public JSONObject me() throws Fail {
			JSONObject u = byId(num("userid"));
			if (u == null) {
				throw new Fail("请先登录");
			}
			return u;
		}
	}

	/** A handler's answer sent as it is, without the envelope (DianPing). */
	public static final class Raw {
		final Object json;

		public Raw(Object json) {
			this.json = json;
		}
	}

	private final HttpServer http;
	private final Map<String, Api> routes = new HashMap<String, Api>();
	private int lastId = 1000;

	/** seed.json as loaded (baseData, commodities, labels, restaurants, documents, …). */
	public final JSONObject seed;
	/** Users; each record holds "pwd" (md5), which show() leaves out. */
	public final JSONArray users;
	/** The current app version on offer: {version, downloadPath}. */
	public final JSONObject version;
	/** Named in-memory tables shared by the modules (rows are JSONObjects with an "id"). */
	private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
	/** Stored files, served at /upload/temp/<name>. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private Server() throws Exception {
		seed = new JSONObject(readSeed());
		users = new JSONArray();
		JSONArray seedUsers = seed.optJSONArray("users");
		for (int i = 0; seedUsers != null && i < seedUsers.length(); i++) {
			JSONObject u = seedUsers.getJSONObject(i);
			JSONObject user = addUser(u.getString("mobile"), u.getString("pwd"));
			for (String key : keys(u)) {
				user.put(key, u.get(key));
			}
		}
		version = seed.getJSONObject("version");
		JSONObject seedFiles = seed.optJSONObject("files");
		for (String name : keys(seedFiles)) {
			files.put(name, seedFiles.getString(name).getBytes(StandardCharsets.UTF_8));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		AccountApi.register(this);
		PinApi.register(this);
		ProfileApi.register(this);
		PeopleApi.register(this);
		CoinApi.register(this);
		MsgApi.register(this);
		DianPing.register(this);
		SystemApi.register(this);
	}

	/** Starts a server on a free port of 127.0.0.1. */
	public static Server start() {
		try {
			Server s = new Server();
			s.http.start();
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Base address, e.g. http://127.0.0.1:PORT */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Routes a path to a handler; a path is routed once. */
	public void on(String path, Api handler) {
		if (routes.put(path, handler) != null) {
			throw new IllegalStateException("route twice: " + path);
		}
	}

	public synchronized int nextId() {
		return ++lastId;
	}

	/** The named table (created empty; seeded from seed.json's key of that name when present). */
	public synchronized JSONArray table(String name) {
		JSONArray t = tables.get(name);
		if (t == null) {
			t = new JSONArray();
			JSONArray rows = seed.optJSONArray(name);
			for (int i = 0; rows != null && i < rows.length(); i++) {
				t.put(rows.opt(i));
			}
			tables.put(name, t);
		}
		return t;
	}

	/** The row with that id, or null. */
	public static JSONObject byId(JSONArray rows, int id) {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && row.optInt("id") == id) {
				return row;
			}
		}
		return null;
	}

	/** Removes the rows that the test accepts; answers how many went. */
	public static int remove(JSONArray rows, java.util.function.Predicate<JSONObject> test) {
		int n = 0;
		for (int i = rows.length() - 1; i >= 0; i--) {
			if (test.test(rows.optJSONObject(i))) {
				rows.remove(i);
				n++;
			}
		}
		return n;
	}

	/** The user with that id, or null. */
	public JSONObject byId(int id) {
		return byId(users, id);
	}

	/** The user with that mobile, or null. */
	public JSONObject byMobile(String mobile) {
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			if (u.optString("mobile").equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** Adds a user with every field of the own user record (api.md §3) at its start value. */
	public JSONObject addUser(String mobile, String pwdMd5) throws JSONException {
		JSONObject u = new JSONObject();
		int id = nextId();
		u.put("id", id);
		u.put("mobile", mobile);
		u.put("pwd", pwdMd5);
		u.put("nickname", mobile.length() > 4 ? "用户" + mobile.substring(mobile.length() - 4) : "用户" + id);
		for (String key : new String[] { "avatar", "photos", "birthday", "signature", "career", "company",
				"school", "hometown", "liveCity", "interest", "commonAddress", "remark", "preference", "sign",
				"city" }) {
			u.put(key, "");
		}
		for (String key : new String[] { "sex", "isVerified", "coin", "gift", "actvityCoin", "jifen", "zan",
				"defaultCarId", "vist" }) {
			u.put(key, 0);
		}
		u.put("sex", 1);
		u.put("lat", 0d);
		u.put("lng", 0d);
		u.put("myInvitationCode", "PB" + id);
		u.put("createTs", System.currentTimeMillis());
		users.put(u);
		return u;
	}

	/** A copy of a user for answers (without "pwd"). */
	public static JSONObject show(JSONObject user) throws JSONException {
		if (user == null) {
			return null;
		}
		JSONObject copy = new JSONObject(user.toString());
		copy.remove("pwd");
		return copy;
	}

	/** Distance in metres. */
	public static int distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2)
				* Math.sin(dl / 2);
		return (int) Math.round(2 * r * Math.asin(Math.min(1, Math.sqrt(a))));
	}

	/** One page of all: {page: requested+1, pagesCount, resultList} for the zero-based param "page". */
	public static JSONObject page(Req q, JSONArray all, int size) throws JSONException {
		int page = Math.max(0, q.num("page"));
		JSONArray list = new JSONArray();
		for (int i = page * size; i < all.length() && i < (page + 1) * size; i++) {
			list.put(all.get(i));
		}
		JSONObject o = new JSONObject();
		o.put("page", page + 1);
		o.put("pagesCount", (all.length() + size - 1) / size);
		o.put("resultList", list);
		return o;
	}

	static Iterable<String> keys(JSONObject o) {
		java.util.List<String> list = new java.util.ArrayList<String>();
		if (o != null) {
			for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
				list.add(it.next());
			}
		}
		return list;
	}

	private static String readSeed() throws IOException {
		InputStream in = Server.class.getResourceAsStream("/seed.json");
		if (in == null) {
			return new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
		}
		try {
			return new String(readAll(in), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parse(String raw, Map<String, String> into) throws IOException {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/upload/temp/")) {
				byte[] file = files.get(path.substring("/upload/temp/".length()));
				if (file == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive"
							: path.endsWith(".png") ? "image/png" : "image/jpeg", file);
				}
				return;
			}
			if (path.startsWith("/restaurant/")) {
				String page = DianPing.page(this, path.substring("/restaurant/".length()));
				send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8",
						page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Api api = routes.get(path);
			if (api == null) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			Req q = new Req();
			parse(ex.getRequestURI().getRawQuery(), q.params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8), q.params);
			} else {
				q.body = body;
			}
			JSONObject out = new JSONObject();
			try {
				Object payload;
				synchronized (this) {
					payload = api.call(q);
				}
				if (payload instanceof Raw) {
					send(ex, 200, "application/json; charset=UTF-8", ((Raw) payload).json.toString().getBytes(StandardCharsets.UTF_8));
					return;
				}
				out.put("code", 200);
				out.put("msg", q.msg);
				if (payload != null) {
					out.put("payload", payload);
				}
			} catch (Fail f) {
				out.put("code", 500);
				out.put("msg", f.getMessage());
			}
			send(ex, 200, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
