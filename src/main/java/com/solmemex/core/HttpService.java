/*
 * Builds one HTTP request per server endpoint and wraps the response with HttpResult.createWith.
 * Most public methods pass alternating key/value pairs to get or post, which fold them into a map.
 * The central request then adds userid from App.getLoginUserId, turns null values into "", and
 * sends the map to the server base plus the path. location appends the current lat and lng for the
 * nearby and check-in calls. uploadImage is the one call that skips this path.
 */
package com.solmemex.core;

import cc.http.HttpRequest;
import cc.http.HttpResult;

import com.solmemex.App;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务端接口: 每个请求一个方法 <br/>
 * 地址取系统属性 solmemex.server (默认 http://server.example), 每次请求都带 userid (当前登录用户) <br/>
 * 读数据用 GET (参数只有数字), 提交或带用户文字的用 POST <br/>
 * 路径一览见 stubs/server/server/Server.java 顶部
 */
public class HttpService {

	/** 服务器地址 */
	public static String getServer() {
		// The property is read on every call, so changing solmemex.server affects later requests.
		// The paths below all start with "/" and are appended directly to this base.
		return System.getProperty("solmemex.server", "http://server.example");
	}

	private static HttpResult get(String path, Object... keyValues) {
		return request(path, false, keyValues);
	}

	private static HttpResult post(String path, Object... keyValues) {
		return request(path, true, keyValues);
	}

	/**
	 * Pairs are read as a key at an even index and its value at the next index. A trailing key
	 * with no value is dropped: ("page", 2, "lat") gives {page=2}. Each key must be a String or
	 * the cast throws ClassCastException.
	 */
	private static HttpResult request(String path, boolean usePost, Object... keyValues) {
		// The pairs go into a HashMap, so the parameters are not sent in the order they are
		// written.
		Map<String, Object> args = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			args.put((String) keyValues[i], keyValues[i + 1]);
		}
		return request(path, usePost, args);
	}

	/**
	 * updateUserInfo and doUserHttp call this overload directly, so their caller-built maps are
	 * sent as given plus userid.
	 */
	private static HttpResult request(String path, boolean usePost, Map<String, Object> args) {
		Map<String, Object> params = new HashMap<String, Object>();
		// userid is put first, so a caller argument named "userid" overwrites the logged-in id.
		// bindBaiduPushInfo sends its own userId this way.
		params.put("userid", App.getLoginUserId());
		for (String key : args.keySet()) {
			Object value = args.get(key);
			// Null values are sent as empty strings rather than being left out.
			params.put(key, value == null ? "" : value);
		}
		return HttpResult.createWith(HttpRequest.request(getServer() + path, usePost, params));
	}

	/** 当前位置 (lat, lng) */
	private static Object[] location(Object... keyValues) {
		// Copies the caller's pairs and adds two more pairs, so the array grows by 4. Example:
		// ("page", 1) becomes ("page", 1, "lat", latitude, "lng", longitude), with both
		// coordinates read from App.getLocation().
		Object[] all = new Object[keyValues.length + 4];
		System.arraycopy(keyValues, 0, all, 0, keyValues.length);
		all[keyValues.length] = "lat";
		all[keyValues.length + 1] = App.getLocation().getLatitude();
		all[keyValues.length + 2] = "lng";
		all[keyValues.length + 3] = App.getLocation().getLongitude();
		return all;
	}

	// ---------------- 帐号 ----------------

	/** 登录, pwd 为 MD5 */
	public static HttpResult login(String mobile, String pwd) {
		return post("/user/login", "mobile", mobile, "pwd", pwd);
	}

	/** 注册, pwd 为 MD5, 验证码由服务端核对 */
	public static HttpResult register(String mobile, String pwd, String invitationCode, String validCode) {
		return post("/user/register", "mobile", mobile, "pwd", pwd, "invitationCode", invitationCode, "validCode", validCode);
	}

	/** 获取手机验证码 (短信发出, 不在回应里) */
	public static HttpResult mobileValid(String mobile, int type) {
		return post("/user/mobileValid", "mobile", mobile, "type", type);
	}

	/** 核对验证码 (找回密码第一步) */
	public static HttpResult checkValidCode(String mobile, String validCode) {
		return post("/user/checkValidCode", "mobile", mobile, "validCode", validCode);
	}

	/** 重置密码, 验证码由服务端核对 */
	public static HttpResult resetPwd(String mobile, String pwd, String validCode) {
		return post("/user/resetPwd", "mobile", mobile, "pwd", pwd, "validCode", validCode);
	}

	/** 验证手机, 验证码由服务端核对 */
	public static HttpResult userMobileVerified(String validCode) {
		return post("/user/mobileVerified", "validCode", validCode);
	}

	/** 修改密码 */
	public static HttpResult modifyPwd(String oldPwd, String newPwd) {
		return post("/user/modifyPwd", "oldPwd", oldPwd, "newPwd", newPwd);
	}

	// ---------------- 用户 ----------------

	/** 用户信息 (自己: 完整信息) */
	public static HttpResult getUserInfo(int userId) {
		// Sends the viewer's current position along with the requested id.
		return get("/user/info", location("id", userId));
	}

	/** 修改资料, 返回完整的自己 */
	public static HttpResult updateUserInfo(Map<String, Object> args) {
		return request("/user/update", true, args);
	}

	/** 偏好, 逗号分隔 */
	public static HttpResult setPreference(String prefs) {
		return post("/user/preference", "preference", prefs);
	}

	/** 资料是否完整 {checkStaue} */
	public static HttpResult getCheckUserInfo(int userId) {
		return get("/user/checkInfo", "id", userId);
	}

	/** 看了某人 */
	public static HttpResult lookUser(int userId) {
		return post("/user/look", "id", userId);
	}

	/** 谁看过我 */
	public static HttpResult getLookUsers(int page) {
		return get("/user/lookList", location("page", page));
	}

	/** 上传位置 */
	public static HttpResult uploadLocation() {
		// The city is App.gCity, which BaiduMapLocationListener sets from each fix after stripping
		// a trailing "市".
		return post("/user/location", location("city", App.gCity));
	}

	/** addBlackUser / deleteBlackUser {blackUserid}, followUser / cancelFollowUser {followUserid} */
	public static HttpResult doUserHttp(String action, Map<String, Object> args) {
		// action is appended to "/user/" as given, and the request is always a POST.
		return request("/user/" + action, true, args);
	}

	/** 黑名单 */
	public static HttpResult getBlackUsers(int page) {
		return get("/user/blackList", "page", page);
	}

	/** 移出黑名单 (被拉黑用户的 id) */
	public static HttpResult deleteBlackUser(int blackUserId) {
		return post("/user/deleteBlackUser", "blackUserid", blackUserId);
	}

	/** 定向屏蔽列表 */
	public static HttpResult getBlockUsers() {
		return get("/block/list");
	}

	/** 添加定向屏蔽 */
	public static HttpResult addBlockUser(String username, String mobile) {
		return post("/block/add", "username", username, "mobile", mobile);
	}

	/** 删除定向屏蔽 (行 id) */
	public static HttpResult deleteBlockUser(int id) {
		return post("/block/delete", "id", id);
	}

	/** 附近的人 */
	public static HttpResult getNearUsers(int page) {
		return get("/user/near", location("page", page));
	}

	/** 送赞, userIds 逗号分隔 */
	public static HttpResult sendZan(String userIds, int count) {
		return post("/zan/send", "userIds", userIds, "count", count);
	}

	/** 举报 (type 10 = 用户, 1 = 活动) */
	public static HttpResult report(int type, int refId, String content) {
		return post("/report/add", "type", type, "refId", refId, "content", content);
	}

	// ---------------- 拼 ----------------

	/** 发布 */
	public static HttpResult createActivity(int type, String title, int userSex, int userCount, String feeType,
			int coins, String address, double lat, double lng, String startTime, String endTime, String remark,
			boolean girlFriend, String pinUrl, String regions, String startAddress) {
		return post("/activity/create", "type", type, "title", title, "userSex", userSex, "userCount",
				userCount, "feeType", feeType, "coins", coins, "address", address, "lat", lat, "lng", lng,
				"startTime", startTime, "endTime", endTime, "remark", remark, "girlFriend", girlFriend,
				"pinUrl", pinUrl, "regions", regions, "startAddress", startAddress);
	}

	/** 附近的拼: type 0 全部, 1 拼饭, 2 拼更多 */
	public static HttpResult getNearbyActivity(int type, int page) {
		// The result holds eight elements: type, page, lat and lng, each with its key.
		return get("/activity/near", location("type", type, "page", page));
	}

	/** 我发布的 */
	public static HttpResult getMyActivity(int page) {
		return get("/activity/mine", "page", page);
	}

	/** 我参加的 */
	public static HttpResult getMyJoinActivity(int page) {
		return get("/activity/joined", "page", page);
	}

	/** 详情, visit = 计一次浏览 */
	public static HttpResult getActivityDetail(int activityId, boolean visit) {
		return get("/activity/detail", "id", activityId, "visit", visit);
	}

	/** 停止报名 */
	public static HttpResult stopActivityApply(int activityId) {
		return post("/activity/stopApply", "id", activityId);
	}

	/** 关闭 */
	public static HttpResult closeActivity(int activityId) {
		return post("/activity/close", "id", activityId);
	}

	// ---------------- 报名 ----------------

	/** 报名列表 */
	public static HttpResult getActivityApplyList(int activityId) {
		return get("/apply/list", "id", activityId);
	}

	/** 同意报名 (报名 id) */
	public static HttpResult agreeActivityApply(int applyId) {
		return post("/apply/agree", "id", applyId);
	}

	/** 报名 */
	public static HttpResult applyActivity(int activityId) {
		return post("/apply/add", "id", activityId);
	}

	/** 取消报名 */
	public static HttpResult cancelApply(int activityId) {
		return post("/apply/cancel", "id", activityId);
	}

	// ---------------- 评论 ----------------

	/** 敏感词 {filterStaue} */
	public static HttpResult filterStr(String content) {
		return post("/comment/filter", "content", content);
	}

	/** 评论 / 回复 (parentId 0 = 评论) */
	public static HttpResult replyActivity(int activityId, int parentId, String content) {
		return post("/comment/add", "activityId", activityId, "parentId", parentId, "content", content);
	}

	/** 评论列表 */
	public static HttpResult getComments(int activityId, int page) {
		return get("/comment/list", "activityId", activityId, "page", page);
	}

	/** 评价标签 [{key, value}] */
	public static HttpResult queryLabel(int sex) {
		return get("/assess/labels", "sex", sex);
	}

	/** 评价 */
	public static HttpResult saveAssess(String content, String labels, long toUserId, long fromUserId, int id) {
		// This call sends two explicit user ids as longs alongside the logged-in userid that
		// request adds.
		return post("/assess/add", "content", content, "labels", labels, "toUserid", toUserId, "fromUserid",
				fromUserId, "id", id);
	}

	// ---------------- 订单 ----------------

	/** 评价订单 */
	public static HttpResult appraiseOrder(int orderId, String impressionIds, int score, String content) {
		return post("/order/appraise", "id", orderId, "impressionIds", impressionIds, "score", score,
				"content", content);
	}

	/** 支付 {userCoins, userGifts} */
	public static HttpResult payOrder(int orderId) {
		return post("/order/pay", "id", orderId);
	}

	/** 取消订单 */
	public static HttpResult cancelOrder(int orderId) {
		return post("/order/cancel", "id", orderId);
	}

	// ---------------- 金币 ----------------

	/** 金币消费记录 */
	public static HttpResult getCoinSpendRecord(int page) {
		return get("/coin/spend", "page", page);
	}

	/** 金币充值记录 */
	public static HttpResult getCoinChargeRecord(int page) {
		return get("/coin/charge", "page", page);
	}

	/** 金币兑换记录 */
	public static HttpResult getCoinExchangeRecord(int page) {
		return get("/coin/exchange", "page", page);
	}

	/** 礼金获赠记录 */
	public static HttpResult getGiftObtainRecord(int page) {
		return get("/gift/obtain", "page", page);
	}

	/** 礼金消费记录 */
	public static HttpResult getGiftSpendRecord(int page) {
		return get("/gift/spend", "page", page);
	}

	/** 商品 */
	public static HttpResult getCommodity() {
		return get("/mall/list");
	}

	/** 兑换 {userCoin, commodityCount} */
	public static HttpResult coinExchange(int commodityId, int count, String contact, String phone, String address) {
		return post("/mall/exchange", "id", commodityId, "count", count, "contact", contact, "phone", phone,
				"address", address);
	}

	/** 微信充值结果 {status} */
	public static HttpResult queryChargeWechatOrder(String prepayId) {
		return post("/coin/wechatQuery", "prepayId", prepayId);
	}

	// ---------------- 车 ----------------

	/** 某人的车 */
	public static HttpResult getMyCars(int userId) {
		return get("/car/list", "id", userId);
	}

	/** 默认车 */
	public static HttpResult setDefaultCar(int carId) {
		return post("/car/default", "id", carId);
	}

	/** 删除车 */
	public static HttpResult deleteCar(int carId) {
		return post("/car/delete", "id", carId);
	}

	/** 添加 (id 0) 或修改车, 返回车 */
	public static HttpResult saveCar(int carId, String plateNo, String brand, String model) {
		return post("/car/save", "id", carId, "plateNo", plateNo, "brand", brand, "model", model);
	}

	// ---------------- 消息 ----------------

	/** 消息盒子 (lastTime 之后的) */
	public static HttpResult getMsg(long lastTime) {
		return get("/msg/list", "lastTime", lastTime);
	}

	/** 全部已读 */
	public static HttpResult readAllMsg() {
		// There are no pairs, so userid is the only parameter sent.
		return post("/msg/readAll");
	}

	/** 删除消息 */
	public static HttpResult deleteMsg(int id) {
		return post("/msg/delete", "id", id);
	}

	/** 删除全部消息 */
	public static HttpResult deleteAllMsg() {
		return post("/msg/deleteAll");
	}

	/** 意见反馈 */
	public static HttpResult feedback(String content) {
		return post("/feedback/add", "content", content);
	}

	// ---------------- 签到 ----------------

	/** 到此一游 */
	public static HttpResult checkIn(String words) {
		// The check-in posts words together with the current lat and lng.
		return post("/checkin/add", location("words", words));
	}

	/** 附近的到此一游 */
	public static HttpResult getNearCheckIn(int page) {
		return get("/checkin/near", location("page", page));
	}

	// ---------------- 系统 ----------------

	/** 基础数据 */
	public static HttpResult getBaseData() {
		return get("/system/baseData");
	}

	/** 版本检查: 空 = 已是最新, 否则 {version, downloadPath} */
	public static HttpResult checkVersion(String version) {
		return get("/system/version", "version", version);
	}

	/** 绑定百度推送 */
	public static HttpResult bindBaiduPushInfo(String pushUserId, String channelId, int userId) {
		// This "userid" pair replaces the logged-in userid that request adds.
		return post("/push/bind", "pushUserId", pushUserId, "channelId", channelId, "userid", userId);
	}

	/** 网页用户绑定推送 */
	public static HttpResult sendmsgtoph(String username, String requestId, String channelId) {
		return post("/push/sendmsgtoph", "username", username, "requestId", requestId, "channelId", channelId);
	}

	/** 文档: 10 手册, 11 协议, 12 简介 */
	public static HttpResult getDoc(int type) {
		return get("/system/doc", "type", type);
	}

	/** 上传图片, 返回存储的文件名 */
	public static HttpResult uploadImage(byte[] bytes) {
		// Bypasses request: only the raw bytes are posted, with userid in the query string, and no
		// other parameters or null handling apply.
		return HttpResult.createWith(HttpRequest.doPostImage(getServer() + "/upload?userid=" + App.getLoginUserId(), bytes));
	}
}
