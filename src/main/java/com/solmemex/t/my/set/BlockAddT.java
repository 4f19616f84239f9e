/*
 * Dialog that collects a name and a mobile number for a blacklist entry and hands them to a
 * BlockCallBackListener. The two-argument constructor requires the context to be a BaseT, whose
 * helpers do the empty checks and toasts. OK with a blank field shows a toast and keeps the dialog
 * open. Otherwise OK passes both values to the listener and closes. Cancel just closes. Every
 * close goes through dismiss, which hides the soft keyboard first.
 */
package com.solmemex.t.my.set;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solmemex.R;
import com.solmemex.t.BaseT;

/**
 * 添加黑名单
 */
public class BlockAddT extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

	private BlockCallBackListener listener;
	private BaseT INSTANCE;

	private EditText usernameEt, mobileEt;

	public interface BlockCallBackListener {
		public void refreshInput(String username, String mobile);
	}

	public BlockAddT(Context context) {
		super(context);
	}

	public BlockAddT(Context context, BlockCallBackListener listener) {
		super(context, R.style.dialog);
		this.INSTANCE = (BaseT) context;
		this.listener = listener;
		
		WindowManager.LayoutParams lp = this.getWindow().getAttributes(); 
		// A zero dim amount with FLAG_DIM_BEHIND set leaves the background behind the dialog
		// undarkened.
		lp.dimAmount = 0.0f; 
		this.getWindow().setAttributes(lp); 
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.t4_block_user_add);
		setOnKeyListener(this);

		findViewById(R.id.cancel_txt).setOnClickListener(this);
		findViewById(R.id.ok_txt).setOnClickListener(this);
		
		usernameEt = (EditText) findViewById(R.id.block_user_name_et);
		mobileEt = (EditText) findViewById(R.id.block_user_mobile_et);
	}

	@Override
	public void onClick(View v) {
		// Cancel has no work of its own and falls through to dismiss below.
		if (v.getId() == R.id.cancel_txt) {

		} else if (R.id.ok_txt == v.getId()) {
			if (INSTANCE.etIsNull(usernameEt)) {
				INSTANCE.toast("姓名不能为空");
				// Returning here skips dismiss, so the user can correct the field.
				return;
			}
			else if (INSTANCE.etIsNull(mobileEt)) {
				INSTANCE.toast("手机号不能为空");
				return;
			}
			else if (listener != null) {
				listener.refreshInput(INSTANCE.etTxt(usernameEt), INSTANCE.etTxt(mobileEt));
			}
		}
		dismiss();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Home and search key events are consumed by returning true. Every other key returns false
		// and is handled as usual.
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden from the focused view's window before the dialog closes.
		InputMethodManager imm = (InputMethodManager) INSTANCE.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.dismiss();
	}
}
