// Stand-in for Easemob chat SDK: each user's contact list and black list, in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

	private static final EMContactManager INSTANCE = new EMContactManager();

	/** 用户名 -> 好友 */
	private final Map<String, List<String>> contacts = new HashMap<String, List<String>>();
	/** 用户名 -> 黑名单 */
	private final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	/** 当前用户的好友, 未登录时为空 */
	public synchronized List<String> getContactUserNames() {
		return new ArrayList<String>(listOf(contacts, EMChatManager.getInstance().getCurrentUser()));
	}

	public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		return new ArrayList<String>(listOf(blackLists, loggedIn()));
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

	private static List<String> listOf(Map<String, List<String>> lists, String user) {
		List<String> list = user == null ? null : lists.get(user);
		return list == null ? new ArrayList<String>() : list;
	}
}
