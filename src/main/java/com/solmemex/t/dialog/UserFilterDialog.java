/*
 * Dialog for choosing a sex and an age bracket, each shown as a row of tappable labels where the
 * picked label turns green. Tapping a label only updates sexIndex or ageIndex and recolors its row
 * through sexTap or ageTap. The choice reaches FilterListener.refreshFilter only when OK is
 * tapped. Both indexes start from the constructor arguments, and onCreate must bind the labels
 * before either recolor method runs.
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

public class UserFilterDialog extends Dialog implements DialogInterface.OnKeyListener,
		View.OnClickListener {
	private FilterListener listener;
	/**
	 * Sex choices are numbered 1 to 3 and age choices 0 to 3; each maps in order to the label
	 * fields below.
	 */
	private int sexIndex;
	private int ageIndex;
	private TextView sexTxt0;
	private TextView sexTxt1;
	private TextView sexTxt2;
	private TextView ageTxt0;
	private TextView ageTxt1;
	private TextView ageTxt2;
	private TextView ageTxt3;

	public UserFilterDialog(Context context) {
		super(context);
	}

	public UserFilterDialog(Context context, FilterListener listener,
			int sexIndex, int ageIndex) {
		super(context, R.style.dialog);
		this.listener = listener;
		this.sexIndex = sexIndex;
		this.ageIndex = ageIndex;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_filter_dialog);
		findViewById(R.id.ok_txt).setOnClickListener(this);
		sexTxt0 = (TextView) findViewById(R.id.user_sex_0_txt);
		sexTxt1 = (TextView) findViewById(R.id.user_sex_1_txt);
		sexTxt2 = (TextView) findViewById(R.id.user_sex_2_txt);
		ageTxt0 = (TextView) findViewById(R.id.user_age_0_txt);
		ageTxt1 = (TextView) findViewById(R.id.user_age_1_txt);
		ageTxt2 = (TextView) findViewById(R.id.user_age_2_txt);
		ageTxt3 = (TextView) findViewById(R.id.user_age_3_txt);

		sexTxt0.setOnClickListener(this);
		sexTxt1.setOnClickListener(this);
		sexTxt2.setOnClickListener(this);
		ageTxt0.setOnClickListener(this);
		ageTxt1.setOnClickListener(this);
		ageTxt2.setOnClickListener(this);
		ageTxt3.setOnClickListener(this);

		// Applies the initial indexes. A value outside its range leaves that row in the layout's
		// own colors.
		sexTap();
		ageTap();
	}

	/**
	 * Paints the label for sexIndex green and the other two black, so sexIndex 2 turns sexTxt1
	 * green. Any value other than 1 to 3 changes nothing.
	 */
	private void sexTap() {
		ColorStateList black = AppUtil.getColorStateList(R.color.black);
		ColorStateList green = AppUtil.getColorStateList(R.color.green);
		if (sexIndex == 1) {
			sexTxt0.setTextColor(green);
			sexTxt1.setTextColor(black);
			sexTxt2.setTextColor(black);
		} else if (sexIndex == 2) {
			sexTxt0.setTextColor(black);
			sexTxt1.setTextColor(green);
			sexTxt2.setTextColor(black);
		} else if (sexIndex == 3) {
			sexTxt0.setTextColor(black);
			sexTxt1.setTextColor(black);
			sexTxt2.setTextColor(green);
		}
	}

	/**
	 * Uses the same scheme as sexTap but zero-based: ageIndex n turns ageTxtn green and the rest
	 * black. Values outside 0 to 3 change nothing.
	 */
	private void ageTap() {
		ColorStateList black = AppUtil.getColorStateList(R.color.black);
		ColorStateList green = AppUtil.getColorStateList(R.color.green);
		if (ageIndex == 0) {
			ageTxt0.setTextColor(green);
			ageTxt1.setTextColor(black);
			ageTxt2.setTextColor(black);
			ageTxt3.setTextColor(black);
		} else if (ageIndex == 1) {
			ageTxt0.setTextColor(black);
			ageTxt1.setTextColor(green);
			ageTxt2.setTextColor(black);
			ageTxt3.setTextColor(black);
		} else if (ageIndex == 2) {
			ageTxt0.setTextColor(black);
			ageTxt1.setTextColor(black);
			ageTxt2.setTextColor(green);
			ageTxt3.setTextColor(black);
		} else if (ageIndex == 3) {
			ageTxt0.setTextColor(black);
			ageTxt1.setTextColor(black);
			ageTxt2.setTextColor(black);
			ageTxt3.setTextColor(green);
		}
	}

	@Override
	public void onClick(View v) {
		// OK sends both current indexes and then closes; with a null listener it only closes.
		if (R.id.ok_txt == v.getId()) {
			if (listener != null) {
				listener.refreshFilter(sexIndex, ageIndex);
			}
			dismiss();
		} else {
			// Each sex label sets its one-based index and each age label its zero-based index. So
			// the first sex label stores 1, while the first age label stores 0.
			switch (v.getId()) {
			case R.id.user_sex_0_txt:
				sexIndex = 1;
				sexTap();
				break;
			case R.id.user_sex_1_txt:
				sexIndex = 2;
				sexTap();
				break;
			case R.id.user_sex_2_txt:
				sexIndex = 3;
				sexTap();
				break;
			case R.id.user_age_0_txt:
				ageIndex = 0;
				ageTap();
				break;
			case R.id.user_age_1_txt:
				ageIndex = 1;
				ageTap();
				break;
			case R.id.user_age_2_txt:
				ageIndex = 2;
				ageTap();
				break;
			case R.id.user_age_3_txt:
				ageIndex = 3;
				ageTap();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returns true, meaning handled, for HOME and SEARCH, and false for all other keys.
		return keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_SEARCH ? true : false;
	}

	public interface FilterListener {
		void refreshFilter(int sexIndex, int ageIndex);
	}

}
