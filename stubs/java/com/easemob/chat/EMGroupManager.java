// Stand-in for Easemob chat SDK: the logged-in user's groups (nothing here creates a group, so
// the list is empty).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/** 群只在内存里, 无需加载 */
	public void loadAllGroups() {
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		EMContactManager.loggedIn();
		return new ArrayList<EMGroup>();
	}
}
