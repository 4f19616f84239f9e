/*
 * Shows a one-to-one chat with a single peer and sends text messages to that peer through
 * EMChatManager. onCreate chooses the peer account and loads that conversation's messages into the
 * shared messages list, which the adapter reads. onClick sends the typed text. The send callback
 * calls refresh, which reloads the list on the UI thread and scrolls to the newest message.
 */
package com.easemob.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cc.util.AppUtil;
import cc.util.DateUtil;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.R;
import com.solmemex.t.BaseT;

import java.util.List;

import org.json.JSONObject;

/**
 * 单聊: 与对方的会话消息和发文字的输入框 <br/>
 * 对方的聊天帐号是他的手机号: userId (ApplyLT) 或 data 用户的 mobile (UserT)
 */
public class ChatActivity extends BaseT {

	@ViewInject(R.id.listview)
	private ListView mListView;
	@ViewInject(R.id.input_et)
	private EditText inputEt;

	private String toChatUsername;
	private EMConversation conversation;
	private List<EMMessage> messages;
	private MessageAdapter mAdapter = new MessageAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initNaviHeadView();

		JSONObject user = AppUtil.toJsonObject(getIntentString("data"));
		// If the "data" extra does not parse to a JSON object, the raw "userId" extra is both the
		// chat account and the title. Otherwise the account is the object's mobile field and the
		// title is its nickname.
		toChatUsername = AppUtil.isNull(user) ? getIntentString("userId") : user.optString("mobile");
		addTextViewByIdAndStr(R.id.navi_title_txt, AppUtil.isNull(user) ? toChatUsername : user.optString("nickname"));

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// messages must be filled before setAdapter, because the adapter's getCount reads
		// messages.size().
		messages = conversation.getAllMessages();
		mListView.setAdapter(mAdapter);
	}

	@Override
	@OnClick(R.id.ok_txt)
	public void onClick(View v) {
		super.onClick(v);
		if (etIsNull(inputEt)) {
			toast("请输入内容");
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(etTxt(inputEt)));
		message.setReceipt(toChatUsername);
		// The input is cleared before the send result arrives, so the typed text is lost on
		// failure and only a toast reports the error.
		inputEt.setText("");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refresh(null);
			}

			@Override
			public void onError(int code, String msg) {
				refresh("发送失败: " + msg);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** 回调可能不在主线程 */
	private void refresh(final String error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					toast(error);
				}
				// Reloading from the conversation picks up the message just sent before
				// notifyDataSetChanged redraws the list.
				messages = conversation.getAllMessages();
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(messages.size() - 1);
			}
		});
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is a message this user sent and 1 is any other direction. getView uses the
			// type to choose the sent or received row layout, and getViewTypeCount of 2 keeps
			// recycled rows of the two layouts apart.
			return messages.get(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			if (convertView == null) {
				convertView = inflateView(getItemViewType(position) == 0 ? R.layout.row_sent_message
						: R.layout.row_received_message);
			}
			addTextViewByIdAndStr(convertView, R.id.timestamp, DateUtil.formatDateTime(message.getMsgTime()));
			// The body is cast to TextMessageBody, so every message in the conversation is treated
			// as text.
			addTextViewByIdAndStr(convertView, R.id.tv_chatcontent, ((TextMessageBody) message.getBody()).getMessage());
			return convertView;
		}
	}
}
