/*
 * Shared string keys: one for a removed account, two username values for the new-friends and group
 * list entries, and two message attribute names that mark voice and video call messages.
 */
package com.easemob;

public class Constant {
	/**
	 * 账号被移除
	 */
	public static final String ACCOUNT_REMOVED = "account_removed";
	/**
	 * 新的朋友
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/**
	 * 群聊
	 */
	public static final String GROUP_USERNAME = "item_groups";
	
	//app定制化参数
    //1:语音内容
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    //2:视频内容
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

}
