// Stand-in for Easemob chat SDK: a chat service in memory. Login accepts any non-blank user
// name and password; each user's conversations keep the messages sent in them, and a message
// sent to a user also lands in that user's conversation with the sender. Callbacks run on the
// calling thread.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	/** 用户名 -> (对方用户名 -> 会话) */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.trim().isEmpty() || password == null
				|| password.isEmpty()) {
			callback.onError(1, "用户名或密码为空");
			return;
		}
		synchronized (this) {
			currentUser = username;
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
	}

	/** 未登录时为 null */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** 会话只在内存里, 无需加载 */
	public void loadAllConversations() {
	}

	/** 昵称不保存; 未登录时 false */
	public synchronized boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	/** 当前用户与 username 的会话, 没有就新建一个空的 */
	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser == null ? "" : currentUser, username);
	}

	/**
	 * 发出 message (收信人见 setReceipt): 成功时记入双方的会话;
	 * 未登录或没有收信人时走 onError.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String error;
		synchronized (this) {
			error = deliver(message);
		}
		if (error == null) {
			callback.onSuccess();
		} else {
			callback.onError(1, error);
		}
	}

	private String deliver(EMMessage message) {
		if (currentUser == null) {
			return "未登录";
		}
		if (message.to == null || message.to.isEmpty()) {
			return "没有收信人";
		}
		message.msgTime = System.currentTimeMillis();
		conversation(currentUser, message.to).addMessage(message);
		if (!message.to.equals(currentUser)) {
			conversation(message.to, currentUser).addMessage(message.receivedCopy());
		}
		return null;
	}

	private EMConversation conversation(String owner, String other) {
		Map<String, EMConversation> mine = conversations.get(owner);
		if (mine == null) {
			mine = new HashMap<String, EMConversation>();
			conversations.put(owner, mine);
		}
		EMConversation c = mine.get(other);
		if (c == null) {
			c = new EMConversation();
			mine.put(other, c);
		}
		return c;
	}
}
