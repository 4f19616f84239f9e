/*
 * Screen for writing a comment on an activity, or a reply to an existing comment when the intent's
 * replyMode is set. The intent's "data" extra holds the comment being replied to, and its
 * "activityId" extra holds the activity. Submit checks that the text is not empty, hides the
 * keyboard and starts the task. doTask runs the text filter and then posts, and taskDone reports
 * the outcome. filterStatus carries the filter verdict from doTask to taskDone. On success, the
 * server payload goes back to the caller with result code 200.
 */
package com.solmemex.t.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.http.HttpResult;
import cc.util.ALog;
import cc.util.AppUtil;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import org.json.JSONObject;

/**
 * 评论活动
 */
public class PinCommentT extends BaseT {

	@ViewInject(R.id.pin_comment_content_et)
	private EditText contentEt;

	/**
	 * doTask sets this from the filter reply and taskDone reads it. It is reset on each run, so a
	 * former "true" verdict cannot block a later submission.
	 */
	String filterStatus ;
	
	private boolean replyMode;

	private JSONObject data;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, !replyMode ? "评论" : "回复评论");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t0_pin_comment);

		replyMode = getIntentBoolean("replyMode");
		data = AppUtil.toJsonObject(getIntentString("data"));
		// Called only after replyMode is read, because the title text depends on it.
		initNaviHeadView();
		// The hint names the replied-to user, and is set only when the data parsed and reply mode
		// is on.
		if (!AppUtil.isNull(data) && replyMode) {
			contentEt.setHint(String.format("回复%s", data.optJSONObject("user").optString("nickname")));
		}
	}

	@Override
	@OnClick({ R.id.pin_comment_submit_txt })
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.pin_comment_submit_txt) {
			if (etIsNull(contentEt)) {
				toast("请输入内容");
			} else {
				hideKb();
				doTask();
			}
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		
		
		 // Runs a text filter first. The comment is posted only when the filter's "filterStaue" is
		 // not "true". Otherwise the filter's response is returned as the result. If the filter
		 // fails or its reply has no verdict, nothing is posted and taskDone gets null.
		 HttpResult	result = null;
		filterStatus = null;
		try {
			 result=HttpService.filterStr(etTxt(contentEt));

			 filterStatus = new JSONObject((String) result.payload).getString("filterStaue");
            System.out.println("content====="+filterStatus);
        } catch(Exception e) {
            ALog.e(e);
            return null;
        }

			if(!"true".equals(filterStatus)){
				// In reply mode the parent comment id is data's "id". A top-level comment sends 0.
				result = HttpService.replyActivity(getIntentInt("activityId"), replyMode ? data.optInt("id") : 0, etTxt(contentEt));

			}

        return result;
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		// The verdict is checked first because on "true" result holds the filter's reply, not a
		// post. Reading its success flag would wrongly report a successful submission.
		if("true".equals(filterStatus)){
			toast("您的输入不友好！请重新填写！");
		}else
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else {
			if (result.isSuccess()) {
				toast("提交成功");
				// The posted comment's payload goes back as the "data" extra, so the caller can
				// show it without reloading.
				setResult(200, new Intent().putExtra("data", (String) result.payload));
				goBack();
			} else {
				toast(result.returnMsg);
			}
		}
	}
}
