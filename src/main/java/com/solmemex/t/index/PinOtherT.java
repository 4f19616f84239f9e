/*
 * Runs the form for publishing a group activity. Fields hold the user's choices. Clicks and picker
 * callbacks change those fields, and the checkmarks or text views are redrawn to match. The
 * address comes back from PlacePickT under request code 300. Submit checks the fields in a fixed
 * order, and only when all pass does it call doTask(). The request is built in doTask(what, objs):
 * it first runs a profile check that sets profileComplete, then creates the activity. taskDone
 * stores the new coin balances and, depending on profileComplete, either closes the screen or
 * offers the profile page.
 */
package com.solmemex.t.index;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.ALog;
import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.widgets.CustomDialogZiliaoTankuang;
import cc.widgets.DateTimePicker;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;
import com.solmemex.t.T0T;
import com.solmemex.t.dialog.CoinsSelectPopView;
import com.solmemex.t.dialog.UserCountSelectPopView;
import com.solmemex.t.my.user.MyInfoT;

import java.text.ParseException;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PinOtherT extends BaseT implements CoinsSelectPopView.CoinsChangedListener,
        UserCountSelectPopView.UserCountChangedListener,
        DateTimePicker.DateTimePickerChangedListener {
    @ViewInject(R.id.root_view)
    private View rootView;
    @ViewInject(R.id.pinother_title_et)
    private EditText titleEt;
    @ViewInject(R.id.pinother_remark_et)
    private EditText remarkEt;

    /**
     * Starts at 5, and nothing in this class assigns it, so the submit check "pinType < 2" passes.
     * A value of 8 would also make the remark required.
     */
    private int pinType = 5;//8：其他，需要说明
    private int userSex = 0;//0：所有人  1：男  2：女
    /**
     * Turned off in onCreate when the cached user's sex is 2. While true and coins is above 0,
     * submit checks the coin balance.
     */
    private boolean feeCoins = true;//true ：金币 false：没费用
    /**
     * Set only through coinChanged, which onCreate calls with 0, so the balance check is skipped
     * until a picker reports more.
     */
    private int coins;
    private int userCount;
    /**
     * A value of 3 makes the remark required. getFeeTypeValue turns the value into the label that
     * is sent.
     */
    private int feeType = 0;//0：我出 1：AA  2：你出  3：其他
    /**
     * lat and lng are filled from the place picker's reply. If that extra is absent they become 0.
     */
    private double lat;
    private double lng;

    private ImageView underLine;

    /**
     * Holds the picker's raw string in DateUtil.REFRESH_FORMAT, not the shown text. doTask takes
     * the part before the first space as the day for the default end.
     */
    private String startTime;
    private String endTime;
    /**
     * Tells pickTime and dateTimePickerChanged which field is being edited. false means the start
     * time.
     */
    private boolean pickEndTimeMoble;
    private String address;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "发布拼单");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t0_pinother_add);
        initNaviHeadView();

        if (App.getUserInfo().optInt("sex") == 2) {
            feeCoins = false;
        }
        // These calls push the defaults into the views: coins 0, user count 1 written to its text
        // view, and the fee type and sex checkmarks drawn.
        coinChanged(0);
        userCountChanged(1);
        pinTypeChange();
        feeCoinsChange();
        feeTypeChange();
        sexTypeChange();
    }

    private void pickTime() {
        DateTimePicker dateTimePicker =
                new DateTimePicker(INSTANCE, this, pickEndTimeMoble ? endTime : startTime);
        dateTimePicker.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @OnClick({
            R.id.pinother_address_txt,

            R.id.pinother_starttime_txt,

            R.id.pinother_fee_other_txt,
            R.id.pinother_fee_your_txt,
            R.id.pinother_fee_aa_txt,
            R.id.pinother_fee_mine_txt,

            R.id.pinother_user_count_txt,
            R.id.pinother_sextype_girl_txt,
            R.id.pinother_sextype_boy_txt,
            R.id.pinother_sextype_all_txt,

            R.id.pinother_submit_txt
    })
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pinother_submit_txt:
                // Each check stops at its first failure with a toast. The network request runs
                // only after every check passes.
                if (pinType < 2) {
                    toast("请选择拼的类型");
                } else if (etIsNull(titleEt)) {
                    toast("请输入拼单口号");
                } else if (feeCoins && coins > 0 && (App.getUserInfo().optInt("coin") + App
                        .getUserInfo().optInt("gift")) < coins)
                {
                    toast("您的金币数量不够");
                } else if (pinType == 8 && etIsNull(remarkEt)) {
                    remarkEt.requestFocus();
                    toast("您选择了拼其他，给个说明吧");
                } else if (feeType == 3 && etIsNull(remarkEt)) {
                    remarkEt.requestFocus();
                    toast("您选择了其他付费方式，给个说明吧");
                } else if (StringUtils.isBlank(startTime)) {
                    toast("请输入开始时间");
                } else {
                    try {
                        // 15 days is 1,296,000,000 ms, which fits in an int. A start 16 days ahead
                        // is refused, while a past start passes. If the string does not parse,
                        // this check is skipped.
                        long time = DateUtil.REFRESH_FORMAT.parse(startTime).getTime();
                        if ((time - System.currentTimeMillis()) > (15 * 24 * 60 * 60 * 1000)) {
                            toast("开始时间不能超过15天之后");
                            return;
                        }
                    } catch (ParseException e) {
                    }

                    // The end is compared only when one was picked. An end equal to the start
                    // passes.
                    if (StringUtils.isNotBlank(endTime)) {
                        try {
                            long start = DateUtil.REFRESH_FORMAT.parse(startTime).getTime();
                            long end = DateUtil.REFRESH_FORMAT.parse(endTime).getTime();
                            if (end < start) {
                                toast("结束时间不能小于开始时间");
                                return;
                            }
                        } catch (ParseException e) {
                        }
                    }

                    // The address text view is filled only by onActivityResult, so an empty view
                    // means no place was picked yet.
                    if (tvIsNull(R.id.pinother_address_txt)) {
                        toast("请输入地址");
                    } else {
                        doTask();
                    }
                }
                break;
            case R.id.pinother_sextype_girl_txt:
                userSex = 2;
                sexTypeChange();
                break;
            case R.id.pinother_sextype_boy_txt:
                userSex = 1;
                sexTypeChange();
                break;
            case R.id.pinother_sextype_all_txt:
                userSex = 0;
                sexTypeChange();
                break;
            case R.id.pinother_user_count_txt:
                // Opens preset to the current count. The new count returns through
                // userCountChanged, which also updates the text.
                UserCountSelectPopView userCountPopView = new UserCountSelectPopView(INSTANCE, this, userCount);
                userCountPopView.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.pinother_fee_mine_txt:
                feeType = 0;
                feeTypeChange();
                break;
            case R.id.pinother_fee_aa_txt:
                feeType = 1;
                feeTypeChange();
                break;
            case R.id.pinother_fee_your_txt:
                feeType = 2;
                feeTypeChange();
                break;
            case R.id.pinother_fee_other_txt:
                feeType = 3;
                feeTypeChange();
                break;
            case R.id.pinother_starttime_txt:
                pickEndTimeMoble = false;
                pickTime();
                break;
            case R.id.pinother_address_txt:
                // Request code 300 is the one onActivityResult accepts.
                open(PlacePickT.class, 300);
                break;
        }
    }

    /**
     * Clears all three marks and then fills the one that matches userSex. A value outside 0 to 2
     * leaves all three empty.
     */
    private void sexTypeChange() {
        TextView all = (TextView) findViewById(R.id.pinother_sextype_all_txt);
        TextView girl = (TextView) findViewById(R.id.pinother_sextype_girl_txt);
        TextView boy = (TextView) findViewById(R.id.pinother_sextype_boy_txt);
        int full = R.drawable.check_full;
        int empry = R.drawable.check_empty;
        all.setCompoundDrawablesWithIntrinsicBounds(empry, 0, 0, 0);
        girl.setCompoundDrawablesWithIntrinsicBounds(empry, 0, 0, 0);
        boy.setCompoundDrawablesWithIntrinsicBounds(empry, 0, 0, 0);
        if (userSex == 0) {
            all.setCompoundDrawablesWithIntrinsicBounds(full, 0, 0, 0);
        } else if (userSex == 1) {
            boy.setCompoundDrawablesWithIntrinsicBounds(full, 0, 0, 0);
        } else if (userSex == 2) {
            girl.setCompoundDrawablesWithIntrinsicBounds(full, 0, 0, 0);
        }
    }

    private void pinTypeChange() {
    }

    private void feeCoinsChange() {
    }

    /**
     * Same clear-then-fill pattern as sexTypeChange, for the four fee options 0 to 3.
     */
    private void feeTypeChange() {
        TextView mine = (TextView) findViewById(R.id.pinother_fee_mine_txt);
        TextView your = (TextView) findViewById(R.id.pinother_fee_your_txt);
        TextView aa = (TextView) findViewById(R.id.pinother_fee_aa_txt);
        TextView other = (TextView) findViewById(R.id.pinother_fee_other_txt);
        int full = R.drawable.check_full;
        int empry = R.drawable.check_empty;
        mine.setCompoundDrawablesWithIntrinsicBounds(empry, 0, 0, 0);
        your.setCompoundDrawablesWithIntrinsicBounds(empry, 0, 0, 0);
        other.setCompoundDrawablesWithIntrinsicBounds(empry, 0, 0, 0);
        aa.setCompoundDrawablesWithIntrinsicBounds(empry, 0, 0, 0);
        if (feeType == 0) {
            mine.setCompoundDrawablesWithIntrinsicBounds(full, 0, 0, 0);
        } else if (feeType == 1) {
            aa.setCompoundDrawablesWithIntrinsicBounds(full, 0, 0, 0);
        } else if (feeType == 2) {
            your.setCompoundDrawablesWithIntrinsicBounds(full, 0, 0, 0);
        } else if (feeType == 3) {
            other.setCompoundDrawablesWithIntrinsicBounds(full, 0, 0, 0);
        }
    }

    // 金币数量改变回调
    @Override
    public void coinChanged(int coins) {
        // Only stores the value. No view is updated here.
        this.coins = coins;
    }

    /**
     * Written by doTask's profile check and read in taskDone to choose between closing the screen
     * and showing the profile prompt.
     */
    boolean profileComplete;

    // 拼单人数改变回调
    @Override
    public void userCountChanged(int userCount) {
        this.userCount = userCount;
        addTextViewByIdAndStr(R.id.pinother_user_count_txt, String.valueOf(userCount));

    }

    // 时间改变回调
    @Override
    public void dateTimePickerChanged(String date) {
        // time becomes the display form of the date. It stays "" if parsing fails.
        String time = "";

        try {
            long mills = DateUtil.REFRESH_FORMAT.parse(date).getTime();
            time = DateUtil.formatShowTime(mills);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An end choice is only stored. A start choice stores the raw date and shows the formatted
        // text in the start view.
        if (pickEndTimeMoble) {
            if (!StringUtils.equals(endTime, date)) {
                endTime = date;
            }
        } else {
            if (!StringUtils.equals(startTime, time)) {
                startTime = date;
                addTextViewByIdAndStr(R.id.pinother_starttime_txt, time);
            }
        }
    }

    private String getFeeTypeValue() {
        // Maps 0 to 3 onto the label sent to the server. Any other value sends "".
        return feeType == 0 ? "我出" : 1 == feeType ? "AA" : 2 == feeType ? "你出"
                : 3 == feeType ? "其他" : "";
    }

    @Override
    public HttpResult doTask(int what, Object... objs) throws Exception {
        // Default end is the same day at 23:59, so a start of "D 18:30" gives "D 23:59". It is
        // kept in a local, so a second submit takes it from the start time it then has.
        String endTime = this.endTime;
        if (StringUtils.isBlank(endTime)) {
            endTime = String.format("%s 23:59", StringUtils.split(startTime, " ")[0]);
        }

        // Profile check runs before publishing. On any failure, profileComplete keeps its earlier
        // value (false on first use) and publishing still goes ahead.
        try {
            HttpResult result = HttpService.getCheckUserInfo(App.getLoginUserId());
            JSONObject resultJson = new JSONObject(result.payload.toString());
            ALog.e(resultJson.optBoolean("checkStaue"));
            profileComplete = resultJson.optBoolean("checkStaue");

        } catch (Exception e) {
            e.printStackTrace();
        }


        // address, lat and lng come from the place picker. startTime and the local endTime are
        // both in the picker's format.
        return HttpService.createActivity(pinType, etTxt(titleEt), userSex, userCount,
                getFeeTypeValue(), feeCoins ? coins : coins, address,
                lat, lng, startTime, endTime, etTxt(remarkEt), false, "", "", "");
    }

    @Override
    public void taskDone(int what, HttpResult result) {
        super.taskDone(what, result);

        // A null result means the request produced nothing, and a default error toast is shown.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
        } else if (result.isSuccess()) {
            // The returned "user" object's coin, gift and jifen replace the cached values, and the
            // cache is saved. Later balance checks then use the new numbers.
            JSONObject jsonObject = AppUtil.toJsonObject((String) result.payload);
            try {
                JSONObject userInfo = jsonObject.optJSONObject("user");
                JSONObject user = App.getUserInfo();
                user.put("coin", userInfo.optInt("coin"));
                user.put("gift", userInfo.optInt("gift"));
                user.put("jifen", userInfo.optInt("jifen"));
                App.setUserInfo(user.toString());
            } catch (JSONException e) {
                ALog.e(e);
            }

            // With a complete profile: confirm, hand the payload back with result 200, and close.
            if (profileComplete) {
                toast("发布成功");

                setResult(200, new Intent().putExtra("data", jsonObject.toString()));
                goBack();
            } else {
                // Otherwise a dialog offers the profile page. The positive button closes this
                // screen and opens MyInfoT, and the negative button opens T0T.
                CustomDialogZiliaoTankuang.Builder builder = new CustomDialogZiliaoTankuang.Builder(this);
                builder.setMessage("完善资料可提高拼单的成功率哦，赶紧完善一下吧！");
                builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        goBack();
                        open(MyInfoT.class);
                    }
                });
                builder.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        open(T0T.class);

                    }
                });

                builder.create().show();

                // The result is set right after the dialog is shown, whichever button is pressed
                // later.
                setResult(200, new Intent().putExtra("data", jsonObject.toString()));
            }
        } else {
            toast(result.returnMsg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply from the place picker with result 200 is taken. It fills the address,
        // coordinates and address text.
        if ((requestCode == 300) && (resultCode == 200)) {
            address = data.getStringExtra("address");
            lat = data.getDoubleExtra("lat", 0);
            lng = data.getDoubleExtra("lng", 0);
            addTextViewByIdAndStr(R.id.pinother_address_txt, address);
        }
    }
}
