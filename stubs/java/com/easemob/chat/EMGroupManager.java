// Stand-in for Easemob chat SDK: each user's groups, in memory (nothing here creates a group, so
// the lists stay empty).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	/** 用户名 -> 所在的群 */
	private final Map<String, List<EMGroup>> groups = new HashMap<String, List<EMGroup>>();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/** 群只在内存里, 无需加载 */
	public void loadAllGroups() {
	}

	public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
		List<EMGroup> mine = groups.get(EMContactManager.loggedIn());
		return mine == null ? new ArrayList<EMGroup>() : new ArrayList<EMGroup>(mine);
	}
}
