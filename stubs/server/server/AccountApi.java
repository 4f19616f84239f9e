/*
 * Stand-in for the app's backend, server module (帐号): register, login, user info.
 * Codes: /user/mobileValid (sends codes), /user/checkValidCode, /user/resetPwd, /user/mobileVerified, /user/modifyPwd.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountApi {
	private static final java.util.Random RANDOM = new java.util.Random();

	static void register(Server s) {
		s.on("/user/register", q -> {
			String mobile = q.str("mobile").trim();
			if (mobile.isEmpty() || q.str("pwd").isEmpty()) {
				throw new Server.Fail("请输入手机号和密码");
			}
			if (s.byMobile(mobile) != null) {
				throw new Server.Fail("该手机号已注册");
			}
			JSONObject inviter = null;
			if (!q.str("invitationCode").trim().isEmpty()) {
				for (int i = 0; i < s.users.length() && inviter == null; i++) {
					JSONObject u = s.users.getJSONObject(i);
					if (u.optString("myInvitationCode").equalsIgnoreCase(q.str("invitationCode").trim())) {
						inviter = u;
					}
				}
				if (inviter == null) {
					throw new Server.Fail("邀请码不存在");
				}
			}
			checkCode(s, mobile, q.str("validCode"), true);
			JSONObject u = s.addUser(mobile, q.str("pwd"));
			u.put("isVerified", 1); // 注册时已验证手机
			if (inviter != null) {
				u.put("invitedBy", inviter.getInt("id"));
			}
			q.msg = "注册成功";
			return Server.show(u);
		});

		s.on("/user/login", q -> {
			JSONObject u = s.byMobile(q.str("mobile").trim());
			if (u == null || !u.optString("pwd").equalsIgnoreCase(q.str("pwd"))) {
				throw new Server.Fail("手机号或密码错误");
			}
			q.msg = "登录成功";
			return Server.show(u);
		});

		// 验证码: type 0 注册 (号码须未注册), 1 找回密码/验证手机 (号码须已注册); 最后发出的码记在 validCodes,
		// 不在回应里 (短信发给用户); 注册、重置密码、验证手机时由服务端核对
		s.on("/user/mobileValid", q -> {
			String mobile = q.str("mobile").trim();
			if (q.num("type") == 0 && s.byMobile(mobile) != null) {
				throw new Server.Fail("该手机号已注册");
			}
			if (q.num("type") == 1 && s.byMobile(mobile) == null) {
				throw new Server.Fail("该手机号尚未注册");
			}
			JSONArray codes = s.table("validCodes");
			Server.remove(codes, c -> c.optString("mobile").equals(mobile));
			JSONObject code = new JSONObject();
			code.put("id", s.nextId());
			code.put("mobile", mobile);
			code.put("type", q.num("type"));
			code.put("validCode", String.format("%04d", RANDOM.nextInt(10000)));
			codes.put(code);
			System.out.println("短信 " + mobile + ": " + code.getString("validCode")); // 没有短信网关, 短信打在日志里
			q.msg = "验证码已发送";
			return null;
		});

		// 找回密码第一步: 只核对, 不作废 (重置时再核对)
		s.on("/user/checkValidCode", q -> {
			checkCode(s, q.str("mobile").trim(), q.str("validCode"), false);
			return null;
		});

		s.on("/user/resetPwd", q -> {
			JSONObject u = s.byMobile(q.str("mobile").trim());
			if (u == null) {
				throw new Server.Fail("该手机号尚未注册");
			}
			checkCode(s, u.getString("mobile"), q.str("validCode"), true);
			u.put("pwd", q.str("pwd"));
			q.msg = "密码已重置";
			return null;
		});

		s.on("/user/mobileVerified", q -> {
			checkCode(s, q.me().getString("mobile"), q.str("validCode"), true);
			q.me().put("isVerified", 1);
			return null;
		});

		s.on("/user/modifyPwd", q -> {
			JSONObject me = q.me();
			if (!me.optString("pwd").equalsIgnoreCase(q.str("oldPwd"))) {
				throw new Server.Fail("旧密码错误");
			}
			me.put("pwd", q.str("newPwd"));
			q.msg = "密码已修改";
			return null;
		});

		// 自己: 完整信息; 别人: 加上与我的关系和距离
		s.on("/user/info", q -> {
			JSONObject u = Server.show(s.byId(q.num("id")));
			if (u == null) {
				throw new Server.Fail("用户不存在");
			}
			int me = q.num("userid");
			if (me != u.getInt("id")) {
				u.put("isFollowed", related(s.table("follows"), me, u.getInt("id")));
				u.put("isBlackUser", related(s.table("blacks"), me, u.getInt("id")));
				if (q.dbl("lat") != 0 || q.dbl("lng") != 0) {
					u.put("distance", q.distanceTo(u));
				}
			}
			return u;
		});
	}

	/** The code last sent to mobile must be the one given, else 请输入正确的验证码; consume drops it once used. */
	static void checkCode(Server s, String mobile, String validCode, boolean consume) throws Server.Fail {
		JSONArray codes = s.table("validCodes");
		for (int i = 0; i < codes.length(); i++) {
			JSONObject c = codes.optJSONObject(i);
			if (c.optString("mobile").equals(mobile) && c.optString("validCode").equals(validCode)) {
				if (consume) {
					codes.remove(i);
				}
				return;
			}
		}
		throw new Server.Fail("请输入正确的验证码");
	}

	/** A row {userid, relationUserid} from → to exists. */
	static boolean related(JSONArray rows, int from, int to) {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optInt("userid") == from && row.optInt("relationUserid") == to) {
				return true;
			}
		}
		return false;
	}
}
