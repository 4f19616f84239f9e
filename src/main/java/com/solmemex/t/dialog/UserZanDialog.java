/*
 * Dialog for sending a like count of 1, 5 or 10, shown as three checkable rows where the picked
 * row is green with a filled check icon. Tapping a row sets zanCount and redraws all rows through
 * zanTap. OK passes zanCount to ZanListener.sendZanCallBack and closes, while cancel just closes.
 * The constructor that takes a listener casts the context to BaseT, which is later used to show a
 * toast.
 */
package com.solmemex.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cc.util.AppUtil;

import com.solmemex.R;
import com.solmemex.t.BaseT;

public class UserZanDialog extends Dialog implements DialogInterface.OnKeyListener,
		View.OnClickListener {
	private ZanListener listener;
	/**
	 * Starts at 1, so the first row is selected when the dialog opens; taps only ever set 1, 5 or
	 * 10.
	 */
	private int zanCount = 1;
	private BaseT INSTANCE;
	private TextView count1Txt;
	private TextView count5Txt;
	private TextView count10Txt;

	public UserZanDialog(Context context) {
		super(context);
	}

	public UserZanDialog(Context context, ZanListener listener) {
		super(context, R.style.dialog);
		// Throws ClassCastException if the context is not a BaseT.
		INSTANCE = (BaseT) context;
		this.listener = listener;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_send_zan_dialog);
		findViewById(R.id.ok_txt).setOnClickListener(this);
		findViewById(R.id.cancel_txt).setOnClickListener(this);
		count1Txt = (TextView) findViewById(R.id.send_zan_count1_txt);
		count5Txt = (TextView) findViewById(R.id.send_zan_count5_txt);
		count10Txt = (TextView) findViewById(R.id.send_zan_count10_txt);
		
		findViewById(R.id.send_zan_count1_layout).setOnClickListener(this);
		findViewById(R.id.send_zan_count5_layout).setOnClickListener(this);
		findViewById(R.id.send_zan_count10_layout).setOnClickListener(this);
		
		// Must run after the three labels are bound, because zanTap writes to all of them.
		zanTap();
	}

	private void zanTap() {
		ColorStateList dark = AppUtil.getColorStateList(R.color.dark_gray);
		ColorStateList green = AppUtil.getColorStateList(R.color.green);
		int check = R.drawable.check_full;
		int unCheck = R.drawable.check_empty;

		// Resets every row to the unchecked icon and dark text before marking the selected one. As
		// a result exactly one row is highlighted for 1, 5 or 10, and none for any other value.
		count1Txt
				.setCompoundDrawablesWithIntrinsicBounds(0, 0, unCheck, 0);
		count5Txt
				.setCompoundDrawablesWithIntrinsicBounds(0, 0, unCheck, 0);
		count10Txt
				.setCompoundDrawablesWithIntrinsicBounds(0, 0, unCheck, 0);

		count1Txt.setTextColor(dark);
		count5Txt.setTextColor(dark);
		count10Txt.setTextColor(dark);
		
		if (zanCount == 1) {
			count1Txt.setTextColor(green);
			count1Txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					check, 0);
		} else if (zanCount == 5) {
			count5Txt.setTextColor(green);
			count5Txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					check, 0);
		} else if (zanCount == 10) {
			count10Txt.setTextColor(green);
			count10Txt.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, check, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.cancel_txt == v.getId()) {
			dismiss();
		} else if (R.id.ok_txt == v.getId()) {
			if (zanCount == 0) {
				INSTANCE.toast("请选择送赞数量");
			} else {
				// With a null listener the dialog still closes, but nothing is sent.
				if (listener != null) {
					listener.sendZanCallBack(zanCount);
				}
				dismiss();
			}
		} else {
			switch (v.getId()) {
			case R.id.send_zan_count1_layout:
				zanCount = 1;
				zanTap();
				break;
			case R.id.send_zan_count5_layout:
				zanCount = 5;
				zanTap();
				break;
			case R.id.send_zan_count10_layout:
				zanCount = 10;
				zanTap();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returns true for HOME and SEARCH, and false for all other keys.
		return keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_SEARCH ? true : false;
	}

	public interface ZanListener {
		void sendZanCallBack(int zanCount);
	}

}
