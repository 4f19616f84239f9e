// Stand-in for Easemob chat SDK: each user's black list, in memory; nothing here adds contacts, so the
// contact list is empty.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

	private static final EMContactManager INSTANCE = new EMContactManager();

	/** 用户名 -> 黑名单 */
	private final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	/** 当前用户的好友: 没有加好友的接口, 总是空的 */
	public List<String> getContactUserNames() {
		return new ArrayList<String>();
	}

	public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		List<String> list = blackLists.get(loggedIn());
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public synchronized void saveBlackList(List<String> blackList) {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me != null) {
			blackLists.put(me, new ArrayList<String>(blackList));
		}
	}

	static String loggedIn() throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null) {
			throw new EaseMobException("未登录");
		}
		return me;
	}
}
