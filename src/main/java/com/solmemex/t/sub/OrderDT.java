/*
 * Shows one order, passed as a JSON string in the "data" intent extra, and sets its status label
 * and action buttons from the status code and the "isCarUser" flag. The status field is the local
 * copy that initStatus and initBtns read, so it must be changed before initBtns runs again.
 * Cancelling goes through a confirm dialog and flag 1. Paying goes through OrderPayDialog, whose
 * payConfirm starts the task; a successful payment moves the order to status 2 and opens RateT. A
 * 200 result from RateT moves the order to status 3.
 */
package com.solmemex.t.sub;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.widgets.MyButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;
import com.solmemex.t.adapter.PinAdapter;
import com.solmemex.t.dialog.OrderPayDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDT extends BaseT implements OrderPayDialog.OrderPayCallBackListener {
    @ViewInject(R.id.order_cancel_btn)
    private MyButton cancelOrderBtn;
    @ViewInject(R.id.order_pay_btn)
    private MyButton payOrderBtn;
    private PinAdapter pinAdapter;
    private JSONObject data;
    /**
     * Order status code: 0, 1, 2, 3 and 4 each get their own label in initStatus; it is set to 2
     * after payment and to 3 after rating.
     */
    private int status;
    @ViewInject(R.id.order_status_txt)
    private TextView statusTxt;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "订单详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t3_order_detail);
        initNaviHeadView();
        data = AppUtil.toJsonObject(getIntentString("data"));
        status = data.optInt("status");
        if (pinAdapter == null)
            pinAdapter = new PinAdapter(this);
        // The pin info panel is filled from the order's nested "activity" object.
        pinAdapter.wrapPinInfo(findViewById(R.id.pin_info_layout),
                data.optJSONObject("activity"), true);
        Map<Integer, String> args = new HashMap<Integer, String>();
        args.put(R.id.order_code_txt, data.optString("code"));
        args.put(R.id.order_coin_txt, data.optString("coins"));
        args.put(R.id.order_expired_date_txt,
                DateUtil.formatDateTime(data.optLong("expiredTs")));
        addTextViewByIdAndStr(args);
        initStatus();
        initBtns();
        // The expired label is applied after initStatus, so it overrides any status text; a later
        // initBtns call rewrites the label from status.
        if(data.optLong("expiredTs") < System.currentTimeMillis()){
            statusTxt.setText("已过期");
        }
    }

    /**
     * Statuses 3 and 4 also hide the bottom bar; any value outside 0 to 4 leaves the label
     * unchanged.
     */
    private void initStatus() {
        switch (status) {
            case 0:
                statusTxt.setText("待确认");
                break;
            case 1:
                statusTxt.setText("待付款");
                break;
            case 2:
                statusTxt.setText("待评价");
                break;
            case 3:
                hideViewId(R.id.order_detail_bottom_layout,true);
                statusTxt.setText("已完成");
                break;
            case 4:
                hideViewId(R.id.order_detail_bottom_layout,true);
                statusTxt.setText("已取消");
                break;
        }
    }

    private void initBtns() {
        // A car user sees the bottom bar only at status 2, showing just the pay button with rating
        // text; any other status hides the bar.
        if (data.optBoolean("isCarUser")) {
            if (status == 2) {
                showViewById(R.id.order_detail_bottom_layout);
                if (status == 2) {
                    hideView(cancelOrderBtn, true);
                    showView(payOrderBtn);
                    payOrderBtn.setText("待评价");
                }
            } else
                hideViewId(R.id.order_detail_bottom_layout, true);
        } else {
            // For the other party both buttons are shown first and then hidden or relabelled per
            // status; status 4 keeps both, but the bar itself is hidden by initStatus.
            showView(payOrderBtn);
            showView(cancelOrderBtn);
            switch (status) {
                case 0:
                    hideView(payOrderBtn, true);
                    break;
                case 1:
                    payOrderBtn.setText("支付并评价");
                    break;
                case 2:
                    hideView(cancelOrderBtn, true);
                    payOrderBtn.setText("已付款待评价");
                    break;
                case 3:
                    hideView(cancelOrderBtn, true);
                    hideView(payOrderBtn, true);
                    break;
            }
        }
        // Calling initStatus last lets statuses 3 and 4 hide the bottom bar even after a branch
        // above showed it.
        initStatus();
    }

    @OnClick({R.id.order_detail_bottom_layout, R.id.order_cancel_btn,
            R.id.order_pay_btn })
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.order_detail_bottom_layout:
                JSONObject user = null;
                // A car user opens the activity owner's profile; the other party can open a
                // profile only at status 3, preferring "carUser" and falling back to the activity
                // owner.
                if (data.optBoolean("isCarUser")) {
                    user = data.optJSONObject("activity").optJSONObject("user");
                } else {
                    if (3 != status)
                        break;
                    user = data.optJSONObject("carUser");
                    if(user == null)
                        user = data.optJSONObject("activity").optJSONObject("user");
                }
                open(UserT.class, "data", user);
                break;
            case R.id.order_cancel_btn:
                alertWithCancel("您确定要取消该订单吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doTask(1);
                    }
                });
                break;
            case R.id.order_pay_btn:
                // A car user always goes to rating; the other party pays at status 1 with the
                // order's coins and rates at status 2.
                if (data.optBoolean("isCarUser")) {
                    open(RateT.class, 300, "data", data);
                } else {
                    if (status == 1) {
                        OrderPayDialog dialog = new OrderPayDialog(this, this,data.optInt("coins"));
                        dialog.show();
                    } else if (status == 2) {
                        open(RateT.class, 300, "data", data);
                    }
                }
                break;
        }
    }

    @Override
    public void payConfirm() {
        doTask();
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        // Every task uses the order's "id": flag 0 pays, flag 1 cancels, and other flags fall
        // through to the base class.
        int orderId = data.optInt("id");
        if ( flag == 0 )
            return HttpService.payOrder(orderId);
        else if(1==flag)
            return HttpService.cancelOrder(orderId);
        else
            return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        if(result == null)
            toast(DEFAULT_HTTP_ERROR);
        else if(result.isSuccess()){
            JSONObject payload = AppUtil.toJsonObject((String)result.payload);
            // Result code 200 tells the opener that the order changed, whether it was paid or
            // cancelled.
            setResult(200);
            if( flag == 0 ){
                // Copies the new coin and gift balances from the payload into the cached user
                // info; a failure is ignored so the status update below still runs.
                JSONObject user = App.getUserInfo();
                try{
                    user.put("coin", payload.optInt("userCoins"));
                    user.put("gift", payload.optInt("userGifts"));
                    App.setUserInfo(user.toString());
                }catch (Exception ignored){}
                // Status becomes 2 before initBtns so the buttons show the awaiting-rating state.
                status = 2;
                initBtns();
                toast("支付成功,前去评价");
                open(RateT.class, 300, "data", data);
            }else if( 1== flag ){
                toast("订单已取消");
                goBack();
            }
        }else
            toast(result.returnMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200) {
            // Any 200 result under request 300, which is the RateT request, marks the order
            // completed.
            if (300 == requestCode) {
                status = 3;
                initBtns();
            }
        }
    }
}
