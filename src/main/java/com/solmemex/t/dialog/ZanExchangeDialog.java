/*
 * Shows a dialog that steps a count up or down by 100, never below 100 on the way down, and
 * displays the cost as count times 1.2. OK compares that cost with the "zan" value in
 * App.getUserInfo. If the user has enough, the count goes to ZanExchangeCallBackListener and the
 * dialog closes; if not, a toast is shown through the ZanT activity and the dialog stays open.
 * Cancel only dismisses. Every handler parses the count text, so it must always hold an integer.
 */
package com.solmemex.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.my.user.ZanT;

public class ZanExchangeDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * The context is cast to ZanT here; its toast is used for the shortage message.
     */
    private ZanT INSTANCE;
    private TextView zanCountTxt;
    private TextView hintTxt;

    private ZanExchangeCallBackListener listener;

    public interface ZanExchangeCallBackListener {
        void refreshInput(int count);
    }

    public ZanExchangeDialog(Context context) {
        super(context);
    }

    public ZanExchangeDialog(Context context, ZanExchangeCallBackListener listener) {
        super(context, R.style.dialog);
        this.INSTANCE = (ZanT) context;
        this.listener = listener;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0F;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t4_zan_exchange_dialog);
        zanCountTxt = (TextView) findViewById(R.id.zan_exchange_count_txt);
        hintTxt = (TextView) findViewById(R.id.zan_exchange_hint_txt);

        findViewById(R.id.zan_exchange_left_btn).setOnClickListener(this);
        findViewById(R.id.zan_exchange_right_btn).setOnClickListener(this);
        findViewById(R.id.cancel_txt).setOnClickListener(this);
        findViewById(R.id.ok_txt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int value;
        if (v.getId() == R.id.zan_exchange_left_btn) {
            // Decreasing has a floor of 100: 200 goes to 100, and 100 would give 0 and is raised
            // back to 100.
            value = Integer.parseInt(zanCountTxt.getText().toString()) - 100;
            if (value < 100) value = 100;
            zanCountTxt.setText(String.valueOf(value));
            // %.0f rounds the cost for display, for example a count of 300 shows 360.
            hintTxt.setText(String.format("需花费%.0f个赞", value * 1.2f));
        } else if (v.getId() == R.id.zan_exchange_right_btn) {
            // Increasing has no upper bound.
            value = Integer.parseInt(zanCountTxt.getText().toString()) + 100;
            zanCountTxt.setText(String.valueOf(value));
            hintTxt.setText(String.format("需花费%.0f个赞", value * 1.2f));
        } else if (v.getId() == R.id.cancel_txt) {
            dismiss();
        } else if (R.id.ok_txt == v.getId()) {
            // The cost is truncated by the int cast. For example, a count of 300 costs 360, so a
            // user holding 359 sees the toast and the dialog stays open.
            value = (int) (Integer.parseInt(zanCountTxt.getText().toString()) * 1.2f);
            if (App.getUserInfo().optInt("zan") < value) {
                INSTANCE.toast("您的赞数量不够");
            } else {
                if (listener != null) {
                    // The listener gets the count, not the cost.
                    listener.refreshInput(Integer.parseInt(zanCountTxt.getText().toString()));
                }
                dismiss();
            }
        }

    }

    /**
     * Consumes HOME and SEARCH by returning true; any other key returns false and keeps its
     * default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
