/*
 * Collects free-text feedback, checks it locally, sends it through HttpService.feedback and on
 * success can show a thank-you dialog that closes the screen.
 */
package com.solmemex.t.my.set;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.http.HttpResult;
import cc.widgets.CustomDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

/**
 * 意见反馈
 */
public class FeedbackT extends BaseT {
	@ViewInject(R.id.feedback_content_et)
	private EditText contentEt;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();

		addTextViewByIdAndStr(R.id.navi_title_txt, "意见反馈");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.t4_feedback);

		initNaviHeadView();
	}

	@Override
	@OnClick({ R.id.feedback_submit_txt })
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.feedback_submit_txt:
			// Empty text and text over 100 characters are rejected with a toast before any
			// request; exactly 100 characters passes.
			if (etIsNull(contentEt)) {
				toast("请输入您的意见");
			}
			else if(etTxt(contentEt).length() > 100){
				toast("意见内容不多于100字");
			}
			else {
				// doTask reads the text field again when building the request, so it sends what is
				// in the field at that moment.
				hideKb();
				doTask();
			}
			break;
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		return HttpService.feedback(etTxt(contentEt));
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);

		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			// The dialog, and the return it triggers, appear only when isLoginAndLogin() returns
			// true; otherwise a success leaves the screen open without a message.
			if (isLoginAndLogin()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setMessage("您的意见已经提交，拼吗会在2-3个工作日内给您回复，再次感谢您的反馈！");
				builder.setPositiveButton("好的",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								goBack();
							}
						});

				builder.create().show();
			}
		} else {
			toast(result.returnMsg);
		}
	}
}
