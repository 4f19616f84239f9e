/*
 * Binds pin posts held as JSON objects into list rows, and into a single detail view, and routes
 * taps on them. getView inflates or reuses a row and hands its item to wrapPinInfo, which callers
 * can also use directly with detailMode set to bind one post. Three flags change the binding:
 * chatMode adds an expand/collapse bar, and any of chatMode, detailMode or t3Mode turns on the
 * started mark and the full-size content layout. The avatar, expand arrow and restaurant button
 * send taps to this adapter's onClick, while the row and the map button get their own listeners.
 */
package com.solmemex.t.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;
import cc.widgets.CircleImageView;
import cc.widgets.MyButton;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.BaseT;
import com.solmemex.t.index.MapLocationT;
import com.solmemex.t.index.PinDT;
import com.solmemex.t.index.RestaurantDT;
import com.solmemex.t.my.user.LoginT;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PinAllAdapter extends JsonArrayAdapter implements View.OnClickListener {

	/**
	 * expandMode starts true, so the info block shows until the arrow is first tapped; it is one
	 * value for every row, not one per row.
	 */
	private boolean expandMode = true, t3Mode;

	private boolean chatMode;

	/**
	 * Only meaningful while wrapPinInfo is binding a row, since expandInfoView has no parameter
	 * and reads the row from here.
	 */
	private View convertView;

	private BaseT baseT;

	/**
	 * The context is kept as baseT for loading images, working out age, formatting distance,
	 * checking login and opening screens.
	 */
	public PinAllAdapter(BaseT context) {
		super(context);
		this.baseT = context;
	}

	/**
	 * Notifying the data set makes the visible rows bind again under the new mode.
	 */
	public void setT3Mode(boolean t3Mode) {
		this.t3Mode = t3Mode;
		notifyDataSetChanged();
	}

	public void setChatMode(boolean chatMode) {
		this.chatMode = chatMode;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows still carry the visibility and text of their last bind, which is why
		// wrapPinInfo resets its views before filling them.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.t0_index_pin_detail, null);
		final JSONObject each = (JSONObject) getItem(position);
		wrapPinInfo(convertView, each, false);
		return convertView;
	}

	/**
	 * Shows the expand bar only in chat mode. There expandMode picks whether the info block is
	 * shown and which arrow is drawn; outside chat mode the info block always shows. It reads the
	 * convertView field, the row wrapPinInfo is binding.
	 */
	private void expandInfoView() {
		LinearLayout infoLayout = ViewHolder.get(convertView, R.id.pin_info_content_layout);
		LinearLayout expandLayout = ViewHolder.get(convertView, R.id.pin_chat_expand_layout);
		ImageView expandImg = ViewHolder.get(convertView, R.id.pin_chat_expand_img);
		expandLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);
		if (chatMode) {
			expandLayout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(expandMode ? View.VISIBLE : View.GONE);
			expandImg.setImageResource(expandMode ? R.drawable.expand_up : R.drawable.expand_down);
			expandImg.setOnClickListener(this);
		}
	}

	/**
	 * With detailMode set it shows the buttons and remark and attaches no row click; otherwise
	 * tapping the row opens the post's detail. type 0 uses the start point and the two-address
	 * layout, type 1 shows the companion note, and types above 1 show the user limit.
	 */
	public void wrapPinInfo(View convertView, final JSONObject each, boolean detailMode) {
		// Remembers this row for expandInfoView.
		this.convertView = convertView;
		CircleImageView userAvatarImg = ViewHolder.get(convertView, R.id.pin_user_avatar_img);
		TextView userNickNameTxt = ViewHolder.get(convertView, R.id.pin_user_nickname_txt);
		TextView userAgeSexTxt = ViewHolder.get(convertView, R.id.pin_user_age_sex_txt);
		TextView feeTypeTxt = ViewHolder.get(convertView, R.id.pin_condition_txt);

		TextView vistCountTxt = ViewHolder.get(convertView, R.id.pin_look_count_txt);
		TextView vistApplyTxt = ViewHolder.get(convertView, R.id.pin_look_apply_txt);
		TextView numberCommentTxt = ViewHolder.get(convertView, R.id.pin_number_comment_txt);
		TextView titleTxt = ViewHolder.get(convertView, R.id.pin_title_txt);
		TextView shuomingTxt = ViewHolder.get(convertView, R.id.pin_shuoming_txt);
		TextView timeTxt = ViewHolder.get(convertView, R.id.pin_time_txt);
		TextView appInfoTxt = ViewHolder.get(convertView, R.id.pin_apply_info_txt);
		LinearLayout pinCheLayout = ViewHolder.get(convertView, R.id.pin_che_address_layout);
		TextView startAddressTxt = ViewHolder.get(convertView, R.id.pin_che_start_address_txt);
		TextView endAddressTxt = ViewHolder.get(convertView, R.id.pin_che_end_address_txt);
		TextView addressTxt = ViewHolder.get(convertView, R.id.pin_address_txt);
		TextView publishTimeTxt = ViewHolder.get(convertView, R.id.pin_publish_remark_time_txt);
		TextView remarkTxt = ViewHolder.get(convertView, R.id.pin_remark_txt);
		ImageView joinedMarkImg = ViewHolder.get(convertView, R.id.pin_joined_mark_img);
		LinearLayout btnsLayout = ViewHolder.get(convertView, R.id.pin_btn_layout);
		RelativeLayout remarkLayout = ViewHolder.get(convertView, R.id.pin_remark_layout);
		FrameLayout layout = ViewHolder.get(convertView, R.id.pin_content_layout);
		// 星座
		TextView xingzuoText = ViewHolder.get(convertView, R.id.pin_xingzuo_txt);

		// Must run after the convertView field is assigned, or the expand bar of the previous row
		// would be changed.
		expandInfoView();

		// Resets the optional parts first, so a reused row bound earlier in detail mode or for
		// type 0 does not keep them.
		remarkLayout.setVisibility(View.GONE);
		remarkTxt.setVisibility(View.INVISIBLE);
		pinCheLayout.setVisibility(View.GONE);
		joinedMarkImg.setVisibility(View.GONE);
		btnsLayout.setVisibility(View.GONE);

		int type = each.optInt("type");
		JSONObject eachUser = each.optJSONObject("user");
		JSONObject user;
		if (AppUtil.isNull(eachUser)) {
			// 没有用户信息时使用当前登录用户
			user = App.getUserInfo();
		} else {
			user = eachUser;
		}

		baseT.display(userAvatarImg, user.optString("avatar"), R.drawable.avatar_default);

		userNickNameTxt.setText(user.optString("nickname"));
		xingzuoText.setText(user.optString("sign"));
		userAgeSexTxt.setText(baseT.getAge(user) + "岁");
		userAgeSexTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 1 == user.optInt("sex") ? R.drawable.index_cell_boy : R.drawable.index_cell_girl, 0);
		titleTxt.setText(each.optString("title"));
		shuomingTxt.setText(each.optString("remarks"));

		// Cleared first because the text stays blank for type 0; for other types any fee value not
		// matched below, empty included, falls to the last branch.
		feeTypeTxt.setText("");
		addressTxt.setText("");
		if (type != 0) {
			String feeType = each.optString("feeType");
			if ("我出".equals(feeType))
				feeTypeTxt.setText("我请客");
			else if ("AA".equals(feeType))
				feeTypeTxt.setText("AA");
			else if ("你出".equals(feeType))
				feeTypeTxt.setText("求请客");
			else
				feeTypeTxt.setText("其他");
		}

		double currentLat = App.getLocation().getLatitude();
		double currentLng = App.getLocation().getLongitude();

		// Type 0 measures to the start point, other types to the end point; these values are also
		// captured as destLat and destLng for the map button.
		double lat = each.optDouble(type == 0 ? "startLat" : "endLat");
		double lng = each.optDouble(type == 0 ? "startLng" : "endLng");

		final double destLat = lat, destLng = lng;

		// A zero in either coordinate or in the current location skips the distance, leaving the
		// address text empty as the signal tested below.
		if (lat != 0 && lng != 0 && currentLat != 0 && currentLng != 0) {
			double distance = AppUtil.getDistance(currentLat, currentLng, lat, lng);
			baseT.displayDistance(addressTxt, (int) distance);
		}

		// 去除（这是一条测试商户数据，仅用于测试开发，开发完成后请申请正式数据...）
		// 这类字段
		String aimDistance = addressTxt.getText().toString();
		// When a distance was written, the address is followed by it in parentheses: address "A"
		// with distance text "D" gives "A(D)".
		if (StringUtils.isNotBlank(aimDistance))
			addressTxt.setText(String.format("%s(%s)", each.optString("address").replace("(这是一条测试商户数据，仅用于测试开发，开发完成后请申请正式数据...)", ""), aimDistance));
		else
			addressTxt.setText(each.optString("address").replace("(这是一条测试商户数据，仅用于测试开发，开发完成后请申请正式数据...)", ""));

		if (eachUser != null && eachUser.optInt("id") != App.getLoginUserId()) {
			lat = eachUser.optDouble("lat");
			lng = eachUser.optDouble("lng");
			// 距离
			if (lat != 0 && lng != 0 && currentLat != 0 && currentLng != 0)
				AppUtil.getDistance(currentLat, currentLng, lat, lng);
		}

		vistCountTxt.setText(String.format("%s", each.optString("vistCount")));
		vistApplyTxt.setText(String.format("%s", each.optString("applyCount")));

		timeTxt.setText(DateUtil.formatDateTime(each.optLong("startTime")));

		int userSex = each.optInt("userSex");

		// Example for type 1: userSex 2, applyCount "3" and girlFriend 1 give "限女士,3人报名,可带闺蜜"; a
		// userSex other than 1 or 2 adds no prefix.
		if (1 == type) {
			String sexType = "";
			if (userSex == 1)
				sexType = "限男士,";
			if (userSex == 2)
				sexType = "限女士,";
			String s = each.optInt("girlFriend") == 1 ? ",可带闺蜜" : "";
			appInfoTxt.setText(String.format("%s%s人报名%s", sexType, each.optString("applyCount"), s));
		} else if (type > 1) {
			String sexType = "";
			if (userSex == 1)
				sexType = "限男士,";
			if (userSex == 2)
				sexType = "限女士,";
			appInfoTxt.setText(String.format("%s限%s人,%s人已报名", sexType, each.optString("userCount"), each.optString("applyCount")));
		} else if (type == 0) {
			int carUser = each.optInt("carUser");
			if (carUser == 1) {
				titleTxt.setText("车主:拼车了,有同路的吗?");
			} else
				titleTxt.setText("乘客:求拼车,有同路的吗?");

			addressTxt.setText("");
			pinCheLayout.setVisibility(View.VISIBLE);
			startAddressTxt.setText(each.optString("startAddress"));
			endAddressTxt.setText(each.optString("address").replace("(这是一条测试商户数据，仅用于测试开发，开发完成后请申请正式数据...)", ""));
			appInfoTxt.setText(String.format("限%s人,%s人已报名", each.optString("userCount"), each.optString("applyCount")));

		}
		String time = DateUtil.showDetailTime(each.optLong("createTs"));
		publishTimeTxt.setText(time);
		// Outside these modes the joined mark stays hidden from the reset above.
		if (chatMode || detailMode || t3Mode) {
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			// Formatting now and parsing it back drops seconds, so the mark shows once the current
			// minute is past startTime in milliseconds.
			String timeone = df.format(date);
			try {
				if (df.parse(timeone).getTime() > each.optLong("startTime")) {
					System.out.println(each.optLong("startTime"));
					joinedMarkImg.setVisibility(View.VISIBLE);
				} else {
					joinedMarkImg.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (detailMode || chatMode) 
				ViewHolder.get(convertView, R.id.pin_bottom_line).setVisibility(View.GONE);
			// Both buttons are hidden first on each bind, then shown only when their data is
			// present.
			if (detailMode) {
				// 远-聊详情
				btnsLayout.setVisibility(View.VISIBLE);
				remarkLayout.setVisibility(View.VISIBLE);

				MyButton foodBtn = ViewHolder.get(convertView, R.id.btn_food_store);

				MyButton mapBtn = ViewHolder.get(convertView, R.id.btn_show_map);

				foodBtn.setVisibility(View.INVISIBLE);
				mapBtn.setVisibility(View.INVISIBLE);

				// 美味餐厅
				if (1 == type && StringUtils.isNotBlank(each.optString("pinUrl"))) {
					foodBtn.setVisibility(View.VISIBLE);

					JSONObject food = new JSONObject();
					try {
						food.put("name", each.optString("address").replace("(这是一条测试商户数据，仅用于测试开发，开发完成后请申请正式数据...)", ""));
						food.put("business_url", each.optString("pinUrl"));
					} catch (JSONException e) {
					}
					foodBtn.setTag(food);
					foodBtn.setOnClickListener(this);
				}

				// 查看地图
				if (destLat != 0 && destLng != 0) {
					mapBtn.setVisibility(View.VISIBLE);
					mapBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("address", each.optString("address").replace("(这是一条测试商户数据，仅用于测试开发，开发完成后请申请正式数据...)", ""));
							args.put("latLng", destLat + "," + destLng);
							baseT.open(MapLocationT.class, args);
						}
					});
				}
			}

			// 远-聊详情-远/聊
			layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (detailMode) {
				// INVISIBLE rather than GONE keeps the remark's space in the layout when it is
				// blank.
				remarkTxt.setVisibility(StringUtils.isNotBlank(each.optString("remark")) ? View.VISIBLE : View.INVISIBLE);
				remarkTxt.setText(each.optString("remark"));
			}
		}

		// The tag is the same user object shown in the row, possibly the logged-in user, and
		// onClick reads it back.
		userAvatarImg.setOnClickListener(this);
		userAvatarImg.setTag(user);

		if (!detailMode)
			// 远-聊
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goDetail(each);
				}
			});
	}

	/**
	 * Passes the post under the key "data" with request code 400; without login the login screen
	 * opens and the post is not passed.
	 */
	private void goDetail(JSONObject data) {
		if (baseT.isLogin()) {
			baseT.open(PinDT.class, 400, "data", data);
		} else {
			baseT.open(LoginT.class);
		}
	}

	/**
	 * Chooses by view id; taps from any other view do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pin_user_avatar_img) {
			JSONObject user = (JSONObject) v.getTag();
			baseT.open2User(user);
		} else if (v.getId() == R.id.pin_chat_expand_img) {
			// Flips the state, shared by all rows, then redraws the rows so each one (the tapped
			// one too) shows it.
			expandMode = !expandMode;
			notifyDataSetChanged();
		} else if (v.getId() == R.id.btn_food_store) {
			JSONObject each = (JSONObject) v.getTag();
			Map<String, Object> args = new HashMap<String, Object>();
			// Sends the tag built in wrapPinInfo as a JSON string, with detailMode set to true.
			args.put("data", each.toString());
			args.put("detailMode", true);
			baseT.open(RestaurantDT.class, args);
		}
	}

}
