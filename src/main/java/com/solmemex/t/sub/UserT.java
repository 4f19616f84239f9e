/*
 * Shows another user's profile as a three-row list: a header with avatar, age and sex icon,
 * signature and up to five photos; a horizontal list of the user's cars; and a block of personal
 * details. onCreate parses the intent's "data" JSON and starts a load that fetches cars and fresh
 * profile data, and taskDone swaps in the new JSON and refreshes the list. The follow and
 * black-list buttons send requests through doTask, which picks the add or remove endpoint from
 * blackMode and followMode. On success taskDone flips the matching flag inside data, and
 * updateFollowBlackInfoUI reads both flags back into the fields and the button labels.
 */
package com.solmemex.t.sub;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.ALog;
import cc.util.AppUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;
import cc.widgets.HorizontalListView;

import com.easemob.activity.ChatActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他用户详情页面
 * 
 */
public class UserT extends BaseT {

	@ViewInject(R.id.user_listview)
	private ListView mListView;
	@ViewInject(R.id.user_black_btn)
	private TextView blackBtn;
	private UserAdapter mAdapter;
	private JSONObject data;
	private JSONArray userCars;
	private boolean blackMode;
	private boolean followMode;
	/**
	 * Set before the first lookUser call, so later loads through the same branch do not record the
	 * visit again.
	 */
	private boolean lookUserRequestSended;// 发送看过用户http请求标识
	/**
	 * Row order of the list; getCount returns 3, so these constants must cover positions 0 to 2.
	 */
	private static final int LV_POSITION_BASE_INFO = 2;
	private static final int LV_POSITION_CAR_INFO = 1;
	private static final int LV_POSITION_USER_BASE_INFO = 0;
	private static final int REQ_BLACK = 1;
	private static final int REQ_FOLLOW = 2;

	private class UserAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public UserAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return 3;
		}

		/**
		 * 只有getCount, 此方法无效
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * 只有getCount, 此方法无效
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The three rows use different layouts, so each row is inflated fresh and convertView
			// is not reused.
			if (position == LV_POSITION_USER_BASE_INFO) {// 基本信息
				convertView = mInflater.inflate(R.layout.user_detail_header,
						null);
				ImageView avatarImg = ViewHolder.get(convertView,
						R.id.user_avatar_imageview);
				display(avatarImg, data.optString("avatar"));
				addTextViewByIdAndStr(convertView, R.id.user_nickname_txt,
						data.optString("nickname"));
				TextView ageSexTxt = ViewHolder.get(convertView,
						R.id.user_age_sex_txt);
				addTextViewByIdAndStr(convertView, R.id.user_signature_txt,
						String.format("个性签名:%s", data.optString("signature")));
				// Sex 1 gets the boy icon; any other value, including a missing field that optInt
				// reads as 0, gets the girl icon.
				ageSexTxt.setText(String.valueOf(getAge(data)));
				ageSexTxt.setCompoundDrawablesWithIntrinsicBounds(
						0,
						0,
						1 == data.optInt("sex") ? R.drawable.index_cell_boy
								: R.drawable.index_cell_girl, 0);

				avatarImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						lookImg(0, data.optString("avatar"));
					}
				});
				int[] photoIds = { R.id.user_photo0_img, R.id.user_photo1_img,
						R.id.user_photo2_img, R.id.user_photo3_img,
						R.id.user_photo4_img };
				// Splits the comma list into image slots; for example "a.jpg,b.jpg" fills slots 0
				// and 1 and hides slots 2 to 4, and paths past the fifth are ignored. A null array
				// from the split hides all five slots.
				String[] photosPath = StringUtils.split(
						data.optString("photos"), ",");
				ImageView photo;
				for (int i = 0; i < photoIds.length; i++) {
					photo = ViewHolder.get(convertView, photoIds[i]);
					if (photosPath != null && photosPath.length > i) {
						photo.setVisibility(View.VISIBLE);
						display(photo, photosPath[i]);
						// The tag holds the slot index, so the click passes that index together
						// with the whole comma list to lookImg.
						photo.setTag(i);
						photo.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								lookImg((Integer) v.getTag(),
										data.optString("photos"));
							}
						});
					} else {
						// INVISIBLE rather than GONE, so the row's layout spacing stays the same.
						photo.setVisibility(View.INVISIBLE);
					}
				}
			} else if (LV_POSITION_CAR_INFO == position) {// 汽车信息
				// With no cars the row is an empty View, so it shows nothing.
				if (AppUtil.isNull(userCars)) {
					convertView = new View(INSTANCE);
				} else {
					convertView = mInflater.inflate(
							R.layout.user_detail_car_cell, null);
				}
				if (!AppUtil.isNull(userCars)) {
					HorizontalListView carListView = ViewHolder.get(
							convertView, R.id.user_car_horizontal_listview);
					// A new CarAdapter is built each time this row is bound, from the current
					// userCars.
					CarAdapter carAdapter = new CarAdapter(INSTANCE);
					carAdapter.fillNewData(userCars);
					carListView.setAdapter(carAdapter);
				}
			} else if (LV_POSITION_BASE_INFO == position) {// 基础信息
				convertView = mInflater.inflate(R.layout.user_detail_base_info_cell, null);
				Map<Integer, String> args = new HashMap<Integer, String>();
				args.put(R.id.user_job_txt, data.optString("career"));
				args.put(R.id.user_company_txt, data.optString("company"));
				args.put(R.id.user_school_txt, data.optString("school"));
				args.put(R.id.user_hometown_txt, data.optString("hometown"));
				args.put(R.id.user_address_txt, data.optString("liveCity"));
				args.put(R.id.user_interest_txt, data.optString("interest"));
				args.put(R.id.user_common_address_txt, data.optString("commonAddress"));
				args.put(R.id.user_remark_txt, data.optString("remark"));
				addTextViewByIdAndStr(convertView, args);
			}
			return convertView;
		}
	}

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		// The title falls back to "拼友详情" when data is missing or the nickname is blank.
		addTextViewByIdAndStr(R.id.navi_title_txt, AppUtil.isNull(data)
				|| !StringUtils.isNotBlank(data.optString("nickname")) ? "拼友详情"
				: data.optString("nickname"));
		showViewById(R.id.navi_right_layout);
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.user_detail);
		// data must be parsed before the header and adapter read it.
		data = AppUtil.toJsonObject(getIntentString("data"));
		initNaviHeadView();

		mAdapter = new UserAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);
		// Starts the load; in doTask any method other than REQ_BLACK and REQ_FOLLOW fetches the
		// cars and the profile.
		doTask();
	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		doTask(REQ_FOLLOW);
	}

	@OnClick({ R.id.user_send_msg_btn, R.id.user_black_btn, R.id.user_report_btn })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.user_report_btn:
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("JUBAO_TYPE", 10);
			args.put("data", data);
			open(JuBaoT.class, args);
			break;
		case R.id.user_black_btn:// 拉黑或取消拉黑
			doTask(REQ_BLACK);
			break;
		case R.id.user_send_msg_btn:// 发送消息
			open(ChatActivity.class, "data", data.toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Labels show the action the next click will take, for example "解除黑名单" while the user is
	 * black-listed.
	 */
	private void updateFollowBlackInfoUI() {
		this.blackMode = data.optBoolean("isBlackUser");
		this.followMode = data.optBoolean("isFollowed");
		blackBtn.setText(blackMode ? "解除黑名单" : "加入黑名单");
		addTextViewByIdAndStr(R.id.navi_right_txt, followMode ? "取消关注" : "关注");
	}

	@Override
	public HttpResult doTask(int method, Object... other) throws Exception {
		HttpResult result;
		// optInt gives 0 if the JSON has no id.
		int userid = data.optInt("id");
		if (REQ_BLACK == method) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("blackUserid", userid);
			// The endpoint follows blackMode as last set by updateFollowBlackInfoUI; before any
			// load has finished it is false, so "addBlackUser" is sent.
			result = HttpService.doUserHttp(blackMode ? "deleteBlackUser"
					: "addBlackUser", args);
		} else if (REQ_FOLLOW == method) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("followUserid", userid);
			result = HttpService.doUserHttp(followMode ? "cancelFollowUser"
					: "followUser", args);
		} else {
			if (!this.lookUserRequestSended) {
				lookUserRequestSended = true;
				HttpService.lookUser(userid);
			}
			// Cars are fetched before the profile; a failed car request leaves userCars unchanged
			// and the profile still loads.
			HttpResult carsResult = HttpService.getMyCars(userid);
			if (carsResult.isSuccess()) {
				userCars = AppUtil.toJsonArray((String) carsResult.payload);
			}
			result = HttpService.getUserInfo(userid);
		}
		return result;
	}

	@Override
	public void taskDone(int method, HttpResult result) {
		super.taskDone(method, result);
		// A null result only shows the generic error toast.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			if (REQ_BLACK == method) {
				try {
					// Stores the opposite of the mode the request used; updateFollowBlackInfoUI
					// then reads it back, so the toast below still sees the old mode, e.g. true
					// gives " 取消拉黑".
					data.put("isBlackUser", !this.blackMode);
				} catch (JSONException e) {
					ALog.e(e);
				}
				// The result code is set only when the black-list state changes.
				setResult(200);
				toast(blackMode ? " 取消拉黑" : "拉黑成功");
			} else if (REQ_FOLLOW == method) {
				try {
					data.put("isFollowed", !this.followMode);
				} catch (JSONException e) {
					ALog.e(e);
				}
				toast(followMode ? "取消关注成功" : "关注成功");
			} else {
				// The whole profile is replaced, including the follow and black-list flags that
				// are read below.
				data = AppUtil.toJsonObject((String) result.payload);
				mAdapter.notifyDataSetChanged();
			}
			// Runs for all three successful branches, so the fields and labels always match data.
			updateFollowBlackInfoUI();
		} else {
			// On failure the server message is shown and data and the flags stay as they were.
			toast(result.returnMsg);
		}
	}

	/**
	 * Draws each JSON object of the car array as a brand icon, brand and model; mInflater here is
	 * the inherited one.
	 */
	private class CarAdapter extends JsonArrayAdapter {

		public CarAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every item uses one layout, so a recycled view is reused as it is.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.user_detail_car_item_cell, null);
			}
			ImageView brandIconImg = ViewHolder.get(convertView, R.id.car_brand_icon_img);
			TextView brandTxt = ViewHolder.get(convertView, R.id.car_brand_txt);
			TextView modelTxt = ViewHolder.get(convertView, R.id.car_model_txt);

			JSONObject each = (JSONObject) getItem(position);
			display(brandIconImg, each.optString("brandIcon"));
			brandTxt.setText(each.optString("brand"));
			modelTxt.setText(each.optString("model"));
			return convertView;
		}
	}
}
