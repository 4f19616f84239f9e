// Stand-in for Easemob chat SDK: one chat message (text only). A sent message's copy in the
// receiver's conversation has direct RECEIVE.
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;

	String to;
	long msgTime = System.currentTimeMillis();
	private MessageBody body;

	private EMMessage(Direct direct) {
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(Direct.SEND);
	}

	/** 收方会话里的一份 */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(Direct.RECEIVE);
		copy.to = to;
		copy.msgTime = msgTime;
		copy.body = body;
		return copy;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** 收信人的用户名 */
	public void setReceipt(String username) {
		this.to = username;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
