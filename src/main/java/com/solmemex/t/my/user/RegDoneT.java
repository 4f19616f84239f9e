/*
 * Shows the invitation code from the JSON passed in the data extra, and on the done button returns
 * result 200 to the opening screen.
 */
package com.solmemex.t.my.user;

import android.os.Bundle;
import android.view.View;

import cc.util.AppUtil;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.R;
import com.solmemex.t.BaseT;

import org.json.JSONObject;

public class RegDoneT extends BaseT {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_done);

		// The extra is parsed as a JSON object, and only its myInvitationCode field is read.
		JSONObject result = AppUtil.toJsonObject(getIntentString("data"));
		addTextViewByIdAndStr(R.id.reg_done_invitation_code_txt,
				result.optString("myInvitationCode"));

	}

	@OnClick(R.id.reg_done_btn)
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.reg_done_btn) {
			setResult(200);
			goBack();
		}

	}
}
