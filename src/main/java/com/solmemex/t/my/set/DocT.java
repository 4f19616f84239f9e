/*
 * Loads one document from the server by the "type" intent extra and shows its title in the header
 * and its content in the body. The only task runs once from onCreate; a failure shows a toast and
 * leaves both views unfilled.
 */
package com.solmemex.t.my.set;

import android.os.Bundle;

import cc.http.HttpResult;
import cc.util.AppUtil;

import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import org.json.JSONObject;

/**
 * 关于拼吧 --> 文档: type 10 使用手册, 11 用户协议, 12 简介
 */
public class DocT extends BaseT {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t4_doc);
		initNaviHeadView();

		doTask();
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		return HttpService.getDoc(getIntentInt("type"));
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			JSONObject doc = AppUtil.toJsonObject((String) result.payload);
			addTextViewByIdAndStr(R.id.navi_title_txt, doc.optString("title"));
			addTextViewByIdAndStr(R.id.doc_content_txt, doc.optString("content"));
		} else {
			toast(result.returnMsg);
		}
	}
}
