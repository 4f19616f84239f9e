/*
 * Form to add a new car or edit an existing one, chosen by whether the "data" extra holds a car.
 * In edit mode the fields start with the car's plate, brand and model. The header's save button
 * checks that plate and brand are filled, then sends the three fields with the car's id. On
 * success it returns 200 with editMode and the saved car from the server, and closes.
 */
package com.solmemex.t.my.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.http.HttpResult;
import cc.util.AppUtil;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import org.json.JSONObject;

/**
 * 我的车库 --> 添加/修改车子: 车牌号, 品牌, 型号; 保存后返回 200, editMode 和 data (车)
 */
public class AddCarT extends BaseT {
	@ViewInject(R.id.car_plate_no_et)
	private EditText plateNoEt;
	@ViewInject(R.id.car_brand_et)
	private EditText brandEt;
	@ViewInject(R.id.car_model_et)
	private EditText modelEt;

	/** 修改的车, 新增时为空 */
	private JSONObject car;
	private boolean editMode;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, editMode ? "修改车子" : "添加车子");
		showViewById(R.id.navi_right_layout);
		addTextViewByIdAndStr(R.id.navi_right_txt, "保存");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t4_add_car);

		car = AppUtil.toJsonObject(getIntentString("data"));
		// Edit mode depends only on whether the extra parses to a non-empty object, and it must be
		// known before the header title is set.
		editMode = !AppUtil.isNull(car);
		initNaviHeadView();

		if (editMode) {
			plateNoEt.setText(car.optString("plateNo"));
			brandEt.setText(car.optString("brand"));
			modelEt.setText(car.optString("model"));
		}
	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		if (etIsNull(plateNoEt)) {
			toast("请输入车牌号");
		} else if (etIsNull(brandEt)) {
			toast("请输入品牌");
		} else {
			hideKb();
			doTask();
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		return HttpService.saveCar(car.optInt("id"), etTxt(plateNoEt), etTxt(brandEt), etTxt(modelEt));
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			toast("保存成功");
			// editMode goes back with the payload so the caller can tell a new car from an updated
			// one.
			setResult(200, new Intent().putExtra("editMode", editMode).putExtra("data", (String) result.payload));
			goBack();
		} else {
			toast(result.returnMsg);
		}
	}
}
