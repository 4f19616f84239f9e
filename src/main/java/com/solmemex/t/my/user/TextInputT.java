/*
 * Single-field text editor opened with title, key, value and txtId extras. When the user leaves,
 * it returns the key, the new value and txtId with result 200, but only if the text changed.
 */
package com.solmemex.t.my.user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.solmemex.R;
import com.solmemex.t.BaseT;

import org.apache.commons.lang.StringUtils;

public class TextInputT extends BaseT {

	@ViewInject(R.id.txt_input_et)
	private EditText inputEt;

	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, getIntentString("title"));
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t4_text_input);
		initNaviHeadView();

		inputEt.setText(getIntentString("value"));
	}

	public void goBack() {
		// Unchanged text sets no result, so the opener's result-200 check skips it;
		// StringUtils.equals also treats two nulls as equal.
		if (!StringUtils.equals(etTxt(inputEt), getIntentString("value"))) {
			Intent intent = new Intent();
			intent.putExtra("key", getIntentString("key"));
			intent.putExtra("value", etTxt(inputEt));
			intent.putExtra("txtId", getIntentInt("txtId"));
			setResult(200, intent);
		}
		super.goBack();
	};

}
