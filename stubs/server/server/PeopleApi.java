package server;

/** Stand-in server module: 关注/黑名单/签到/赞/附近的人 (issue 9): /user/addBlackUser, /user/deleteBlackUser, /user/followUser, /user/cancelFollowUser, /user/blackList, /user/near, /zan/send, /checkin/add, /checkin/near */
final class PeopleApi {
	static void register(Server s) {
	}
}
