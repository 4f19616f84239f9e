package server;

/** Stand-in server module: 用户资料 (issue 8): /user/update, /user/preference, /user/checkInfo, /user/look, /user/lookList */
final class ProfileApi {
	static void register(Server s) {
	}
}
