/*
 * Lets the user pick preferences from a grid of options. The stored user's comma-separated
 * preference field seeds the selected list, each cell toggles its name in or out of that list, and
 * submit sends the joined list to the server. On success the same string is written into the
 * stored user info, so later reads see it.
 */
package com.solmemex.t.my.user;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;
import cc.widgets.MyButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferT extends BaseT {

	@ViewInject(R.id.prefer_gridview)
	private GridView mGridView;

	private PreferAdapter mAdapter;
	/**
	 * Selected preference names. The adapter colours cells by membership in this list, so it alone
	 * holds the selection state.
	 */
	private List<String> results = new ArrayList<String>();
	/**
	 * The joined selection, captured on submit; doTask sends it and taskDone stores it, so both
	 * use the same value.
	 */
	private String prefers;

	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "我的偏好");
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.t4_preference);
		initNaviHeadView();

		String[] currentPrefersArray = StringUtils
				.split(App.getUserInfo().optString("preference"), ",");
		for (int i = 0; currentPrefersArray != null && i < currentPrefersArray.length; i++) {
			results.add(currentPrefersArray[i]);// 当前设置的偏好
		}

		// The options come from cached base data, and each item's name is matched as a plain
		// string against results.
		JSONArray datas = getBaseDatas("myPreferences");
		mAdapter = new PreferAdapter(INSTANCE, datas);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	@OnClick(R.id.prefer_submit_txt)
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.prefer_submit_txt) {
			StringBuffer sb = new StringBuffer();
			for (String each : results) {
				sb.append(each).append(",");
			}
			// ["A","B"] becomes "A,B", and an empty selection becomes an empty string.
			prefers = StringUtils.removeEnd(sb.toString(), ",");
			doTask();
		}

	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Every flag sends the preference update, since this screen issues only one request.
		return HttpService.setPreference(prefers);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			JSONObject user = App.getUserInfo();
			try {
				user.put("preference", prefers);
				App.setUserInfo(user.toString());
			} catch (JSONException e) {
			}
			toast("保存成功");
		} else {
			toast(result.returnMsg);
		}
	}

	/**
	 * Removes the name if present, otherwise appends it, then redraws all cells so their colours
	 * follow the list. Names keep the order they were tapped in, which sets their order in the
	 * submitted string.
	 */
	private void btnTap(String text) {
		if (results.contains(text)) {
			results.remove(text);
		} else {
			results.add(text);
		}
		mAdapter.notifyDataSetChanged();
	}

	private class PreferAdapter extends JsonArrayAdapter {

		public PreferAdapter(Activity context, JSONArray datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.t4_preference_cell, null);
			}
			final MyButton btn = ViewHolder.get(convertView, R.id.preference_item_btn);
			final String text = ((JSONObject) getItem(position)).optString("name");
			btn.setText(text);

			// Selected cells get the green background with white text, the others the empty
			// background with red text. Both branches set every property because convertView may
			// be recycled from a cell in the other state.
			boolean exist = results.contains(text);

			btn.setBackgroundResource(exist ? R.drawable.btn_prefer_green
					: R.drawable.btn_prefer_empty);

			if (exist) {
				if (!results.contains(text))
					results.add(text);

				btn.setTextColor(AppUtil.getColorStateList(R.color.white));
			} else {
				btn.setTextColor(Color.rgb(0xf3, 0x41, 0x41));
			}
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btnTap(text);
				}
			});
			return convertView;
		}

	}
}
