/*
 * Collects the fields for a new shared meal and submits it. The restaurant comes back from
 * RestaurantLT under request code 300, and the start time and head count come from two pop-up
 * pickers through their listener callbacks. Submit checks the restaurant and the start time before
 * calling doTask. doTask builds the request from the stored restaurant JSON and the form. On
 * success the new activity JSON is returned with result 200 and the screen closes.
 */
package com.solmemex.t.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.widgets.DateTimePicker;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;
import com.solmemex.t.dialog.UserCountSelectPopView;

import java.text.ParseException;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布拼饭 (type 1): 餐厅 (RestaurantLT 选), 开始时间, 人数, 说明; 成功后 200 + data = 新的拼
 */
public class PinFanT extends BaseT implements UserCountSelectPopView.UserCountChangedListener,
		DateTimePicker.DateTimePickerChangedListener {
	@ViewInject(R.id.root_view)
	private View rootView;
	@ViewInject(R.id.pinother_remark_et)
	private EditText remarkEt;

	/**
	 * Restaurant JSON from the picker; null until one is chosen, which blocks submit.
	 */
	private JSONObject restaurant;
	/**
	 * Starts at 1 through the call in onCreate and is passed back to the picker as its initial
	 * value.
	 */
	private int userCount;
	/**
	 * Kept in the picker's raw format; the label shows a separately formatted time.
	 */
	private String startTime;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "发布拼饭");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t0_pinfan_add);
		initNaviHeadView();

		// Sets both the field and its label so a submit without opening the picker still sends 1.
		userCountChanged(1);
	}

	@OnClick({ R.id.pinother_address_txt, R.id.pinother_starttime_txt, R.id.pinother_user_count_txt,
			R.id.pinother_submit_txt })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pinother_address_txt:
			open(RestaurantLT.class, 300);
			break;
		case R.id.pinother_starttime_txt:
			new DateTimePicker(INSTANCE, this, startTime).showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.pinother_user_count_txt:
			new UserCountSelectPopView(INSTANCE, this, userCount).showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.pinother_submit_txt:
			if (restaurant == null) {
				toast("请选择餐厅");
			} else if (StringUtils.isBlank(startTime)) {
				toast("请输入开始时间");
			} else {
				doTask();
			}
			break;
		}
	}

	// 拼单人数改变回调
	@Override
	public void userCountChanged(int userCount) {
		this.userCount = userCount;
		addTextViewByIdAndStr(R.id.pinother_user_count_txt, String.valueOf(userCount));
	}

	// 时间改变回调
	@Override
	public void dateTimePickerChanged(String date) {
		try {
			addTextViewByIdAndStr(R.id.pinother_starttime_txt,
					DateUtil.formatShowTime(DateUtil.REFRESH_FORMAT.parse(date).getTime()));
			// startTime is assigned only after the parse succeeds, so an unparsable value leaves
			// the previous time in place.
			startTime = date;
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public HttpResult doTask(int what, Object... objs) throws Exception {
		// 结束时间: 当天 23:59; 餐厅的网页和商区跟着拼一起存
		String endTime = String.format("%s 23:59", StringUtils.split(startTime, " ")[0]);
		JSONArray regions = restaurant.optJSONArray("regions");
		return HttpService.createActivity(1, restaurant.optString("name"), 0, userCount, "AA", 0,
				restaurant.optString("name"), restaurant.optDouble("latitude"), restaurant.optDouble("longitude"),
				startTime, endTime, etTxt(remarkEt), false, restaurant.optString("business_url"),
				regions == null ? "" : regions.toString(), "");
	}

	@Override
	public void taskDone(int what, HttpResult result) {
		super.taskDone(what, result);
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			toast("发布成功");
			// The caller receives the server's payload for the new activity as the "data" extra.
			setResult(200, new Intent().putExtra("data", (String) result.payload));
			goBack();
		} else {
			toast(result.returnMsg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RestaurantLT 选的餐厅
		if (requestCode == 300 && resultCode == 200) {
			restaurant = AppUtil.toJsonObject(data.getStringExtra("data"));
			addTextViewByIdAndStr(R.id.pinother_address_txt, restaurant.optString("name"));
		}
	}
}
