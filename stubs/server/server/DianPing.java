package server;

/** Stand-in server module: 大众点评 (issue 7): /v1/business/find_businesses (DianPing's own answer shape, not the envelope: api.md §2) */
final class DianPing {
	static void register(Server s) {
	}
}
