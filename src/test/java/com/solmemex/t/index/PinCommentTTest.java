/*
 * Submits comments and replies through PinCommentT as user 2 on a pin owned by user 1, then reads
 * the stored comment back from the server's table. submit passes the pin id, the reply flag and,
 * when given, the comment being answered. It then types the text, taps submit and idles so the
 * request completes. A saved comment ends the activity with 200 and the new comment in "data"; a
 * refused one leaves the activity open.
 */
package com.solmemex.t.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

public class PinCommentTTest extends AppTest {

	private int pinId;

	@Before
	public void pinOfUser1() throws Exception {
		// User 2 comments, so the pin belongs to someone else.
		App.setUserInfo(Server.show(server.byId(2)).toString());
		pinId = server.nextId();
		server.table("activities").put(new JSONObject().put("id", pinId).put("userid", 1).put("type", 5).put("status", 0));
	}

	private JSONObject last() {
		// The newest comment is at the end of the table.
		return server.table("comments").optJSONObject(server.table("comments").length() - 1);
	}

	private PinCommentT submit(boolean replyMode, JSONObject comment, String text) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PinCommentT.class).putExtra("activityId", pinId)
				.putExtra("replyMode", replyMode);
		// Without a comment to answer, the activity posts a top-level comment.
		if (comment != null)
			i.putExtra("data", comment.toString());
		PinCommentT t = Robolectric.buildActivity(PinCommentT.class, i).setup().get();
		((EditText) t.findViewById(R.id.pin_comment_content_et)).setText(text);
		t.findViewById(R.id.pin_comment_submit_txt).performClick();
		idle();
		return t;
	}

	@Test
	public void commentOnAPin() throws Exception {
		PinCommentT t = submit(false, null, "算我一个");

		JSONObject c = last();
		assertEquals("算我一个", c.getString("content"));
		assertEquals(pinId, c.getInt("activityId"));
		// parentId 0 marks a comment that answers no other comment.
		assertEquals(0, c.getInt("parentId"));
		assertEquals(200, shadowOf(t).getResultCode());
		// The result carries the stored comment, matched here by id.
		assertEquals(c.getInt("id"), new JSONObject(shadowOf(t).getResultIntent().getStringExtra("data")).getInt("id"));
	}

	@Test
	public void replyToAComment() throws Exception {
		// The answered comment's author is user 1, whose nickname then appears in the hint and in
		// replyUser.
		JSONObject first = new JSONObject().put("id", server.nextId()).put("activityId", pinId)
				.put("content", "几点出发?").put("user", Server.show(server.byId(1)));
		server.table("comments").put(first);

		PinCommentT t = submit(true, first, "九点");

		// The hint names the author being answered.
		assertEquals("回复小明", ((EditText) t.findViewById(R.id.pin_comment_content_et)).getHint().toString());
		JSONObject reply = last();
		assertEquals(first.getInt("id"), reply.getInt("parentId"));
		assertEquals("小明", reply.getJSONObject("replyUser").getString("nickname"));
		assertEquals(200, shadowOf(t).getResultCode());
	}

	@Test
	public void aBannedWordIsRefused() {
		// The count is taken first, so a refused comment shows up as no change in length.
		int before = server.table("comments").length();
		PinCommentT t = submit(false, null, "来赌博吧");

		assertEquals("您的输入不友好！请重新填写！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.table("comments").length());
		// A refused comment keeps the screen open for another try.
		assertFalse(t.isFinishing());
	}
}
