/*
 * Confirmation dialog that shows a coin amount and calls OrderPayCallBackListener.payConfirm when
 * the user taps OK. The constructor that takes a listener styles the window and registers the
 * dialog as its own key listener; onCreate later fills the layout and wires both buttons.
 */
package com.solmemex.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmemex.R;

public class OrderPayDialog extends Dialog implements DialogInterface.OnKeyListener,
		View.OnClickListener {
	private OrderPayCallBackListener listener;
	private int coins;

	public OrderPayDialog(Context context) {
		super(context);
	}

	public OrderPayDialog(Context context, OrderPayCallBackListener listener,
			int coins) {
		super(context, R.style.dialog);
		this.listener = listener;
		this.coins = coins;
		setOnKeyListener(this);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A dim amount of 0 together with FLAG_DIM_BEHIND keeps the dim layer but makes it fully
		// transparent.
		lp.dimAmount = 0;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t3_order_pay_confirm_dialog);
		TextView coinsTxt = (TextView) findViewById(R.id.order_coins_txt);
		coinsTxt.setText(Html.fromHtml(String.format(" %d ", coins)));
		findViewById(R.id.cancel_txt).setOnClickListener(this);
		findViewById(R.id.ok_txt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// OK reports the confirmation before closing; cancel only closes.
		if (v.getId() == R.id.ok_txt) {
			listener.payConfirm();
		}
		dismiss();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true marks HOME and SEARCH as handled; every other key falls through to the
		// default handling, so BACK still closes the dialog.
		return keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_SEARCH ? true : false;
	}

	public interface OrderPayCallBackListener {
		void payConfirm();
	}

}
