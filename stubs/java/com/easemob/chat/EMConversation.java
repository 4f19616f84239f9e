// Stand-in for Easemob chat SDK: the messages between the logged-in user and one other user,
// oldest first, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}
}
