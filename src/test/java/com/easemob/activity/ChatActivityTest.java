/*
 * Sends a text message through ChatActivity opened in two ways: with a bare userId extra, and with
 * a serialized user record under data. Each test checks both the last row shown in the message
 * list and the last message stored in the chat manager's conversation with the recipient. A login
 * with an empty callback runs before each test, so a current chat user exists when messages are
 * sent.
 */
package com.easemob.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class ChatActivityTest extends AppTest {

	@Before
	public void chatLogin() {
		EMChatManager.getInstance().login("13800000001", "222222", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	/** 发一句, 答: 列表最后一行的文字 */
	private String send(Intent i, String text) {
		// setup() takes the activity to the resumed state, so its views and list adapter exist
		// before any text is typed.
		ChatActivity t = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		((EditText) t.findViewById(R.id.input_et)).setText(text);
		t.findViewById(R.id.ok_txt).performClick();
		// Idling runs any work the send queued before the list is read.
		idle();
		ListView lv = (ListView) t.findViewById(R.id.listview);
		// Building the last row straight from the adapter means the check does not depend on
		// whether the list has laid that row out.
		View last = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		return ((TextView) last.findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	private static String lastSentTo(String username) {
		List<EMMessage> all = EMChatManager.getInstance().getConversation(username).getAllMessages();
		// Takes the newest message to be the last one and to have a text body. Any other body type
		// would fail the cast.
		return ((TextMessageBody) all.get(all.size() - 1).getBody()).getMessage();
	}

	@Test
	public void chatFromApplyLT() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "13800000002");

		assertEquals("你好, 我报名了", send(i, "你好, 我报名了"));
		assertEquals("你好, 我报名了", lastSentTo("13800000002"));
	}

	@Test
	public void chatFromUserT() throws Exception {
		// The recipient comes from user 3's shown record, and the second assertion expects that
		// record's chat username.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("data",
				Server.show(server.byId(3)).toString());

		assertEquals("周末有空吗", send(i, "周末有空吗"));
		assertEquals("周末有空吗", lastSentTo("13800000003"));
	}
}
