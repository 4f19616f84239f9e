package server;

/** Stand-in server module: 拼/报名/评论 (issue 5/6/7): /activity/create, /activity/near, /activity/mine, /activity/joined, /activity/detail, /activity/stopApply, /activity/close, /apply/list, /apply/agree, /apply/add, /apply/cancel, /comment/filter, /comment/add, /comment/list, /assess/labels, /assess/add, /report/add */
final class PinApi {
	static void register(Server s) {
	}
}
