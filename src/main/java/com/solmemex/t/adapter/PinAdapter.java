/*
 * A list adapter that binds each JSON activity record to a t0_index_pin_cell view. Its wrapPinInfo
 * is public, so a caller can also bind one record with detailMode true, where the cell gets no
 * click handler. It fills avatar and sex icons from the record's user, or from App.getUserInfo()
 * when that is absent. It also fills a type icon, title, area, fee label, time, visit count and an
 * address with the distance from the current location. Type 0 records show as carpool posts with a
 * driver or passenger title and no address. Cell taps open PinDT with request code 400, avatar
 * taps open the user page, and in chat mode the expand image flips expandMode.
 */
package com.solmemex.t.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;
import cc.widgets.CircleImageView;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.BaseT;
import com.solmemex.t.index.PinDT;
import com.solmemex.t.index.RestaurantDT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PinAdapter extends JsonArrayAdapter implements View.OnClickListener {

	private boolean chatMode;
	/**
	 * Only decides which arrow image expandInfoView shows.
	 */
	private boolean expandMode = true;
	/**
	 * The last view passed to wrapPinInfo. expandInfoView reads its expand row and arrow from this
	 * field.
	 */
	private View convertView;
	private BaseT baseT;
	private boolean t3Mode;
	
	private int activityid;

	public PinAdapter(BaseT context) {
		super(context);
		baseT = context;
	}
	
	public void setT3Mode(boolean t3Mode) {
		this.t3Mode = t3Mode;
		this.notifyDataSetChanged();
	}

	public void setChatMode(boolean chatMode) {
		this.chatMode = chatMode;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.t0_index_pin_cell, null);
		}
		final JSONObject each = (JSONObject) this.getItem(position);
		this.wrapPinInfo(convertView, each, false);
		return convertView;
	}

	/**
	 * The expand row stays hidden unless chatMode is set. In chat mode the arrow points up when
	 * expandMode is true and down otherwise.
	 */
	private void expandInfoView() {
		LinearLayout expandLayout = ViewHolder.get(convertView,
				R.id.pin_chat_expand_layout);
		ImageView expandImg = ViewHolder.get(convertView,
				R.id.pin_chat_expand_img);
		expandLayout.setVisibility(View.GONE);
		if (this.chatMode) {
			expandLayout.setVisibility(View.VISIBLE);
			expandImg.setImageResource(expandMode ? R.drawable.expand_up
					: R.drawable.expand_down);
			expandImg.setOnClickListener(this);
		}
	}

	public void wrapPinInfo(View convertView, final JSONObject each,
			boolean detailMode) {
		this.convertView = convertView;
		CircleImageView userAvatarImg = ViewHolder.get(convertView,
				R.id.pin_user_avatar_img);
		TextView userNickNameTxt = ViewHolder.get(convertView,
				R.id.pin_user_nickname_txt);
		ImageView user_sex_img_two = ViewHolder.get(convertView,
				R.id.user_sex_img_two);
		TextView feeTypeTxt = ViewHolder.get(convertView,
				R.id.pin_condition_txt);
		TextView vistCountTxt = ViewHolder.get(convertView,
				R.id.pin_look_count_txt);
		TextView titleTxt = ViewHolder.get(convertView, R.id.pin_title_txt);
		TextView timeTxt = ViewHolder.get(convertView, R.id.pin_time_txt);
		TextView diquTxtTxt = ViewHolder.get(convertView, R.id.pin_diqu_txt);
		TextView addressTxt = ViewHolder
				.get(convertView, R.id.pin_address_txt);
		FrameLayout layout = ViewHolder.get(convertView,
				R.id.pin_content_layout);
		ImageView pin_iconiImageView = ViewHolder.get(convertView,
				R.id.main_pin_fan_icon);
		expandInfoView();

		int type = each.optInt("type");
		JSONObject user = null;
		JSONObject eachUser = each.optJSONObject("user");
		if (AppUtil.isNull(eachUser)) {
			user = App.getUserInfo();
		} else {
			user = eachUser;
		}
		// A sex of 1 gets the boy placeholder, border color and icon. Any other value, including a
		// missing one that reads as 0, gets the girl set.
		if (1 == user.optInt("sex")) {
			baseT.display(userAvatarImg, user.optString("avatar"),
					R.drawable.icon_boy);
			userAvatarImg.setBorderColor(this.baseT.getResources().getColor(
					R.color.icon_shouye_man));
			baseT.display(user_sex_img_two, null, R.drawable.index_cell_boy);
		} else {
			baseT.display(userAvatarImg, user.optString("avatar"),
					R.drawable.icon_girl);
			userAvatarImg.setBorderColor(this.baseT.getResources().getColor(
					R.color.icon_shouye_woman));
			baseT.display(user_sex_img_two, null, R.drawable.index_girl);
		}

		userNickNameTxt.setText(user.optString("nickname"));

		// 根据活动类型设置图标
		if (1 == type) {
			baseT.display(pin_iconiImageView, null, R.drawable.ic_fan);
		} else {
			baseT.display(pin_iconiImageView, null, R.drawable.pin_gen_duo);
		}

		titleTxt.setText(each.optString("title"));
		diquTxtTxt.setText(each.optString("areastr"));
		// Clearing both texts first stops a reused view from keeping a previous record's values.
		feeTypeTxt.setText("");
		addressTxt.setText("");

		// Type 0 leaves the fee label empty. A feeType other than the three known values shows the
		// fallback label.
		if (type != 0) {
			String feeType = each.optString("feeType");
			if ("我出".equals(feeType)) {
				feeTypeTxt.setText("我请客");
			} else if ("AA".equals(feeType)) {
				feeTypeTxt.setText("AA");
			} else if ("你出".equals(feeType)) {
				feeTypeTxt.setText("求请客");
			} else {
				feeTypeTxt.setText("其他");
			}
		}

        double currentLat = App.getLocation().getLatitude();
        double currentLng = App.getLocation().getLongitude();
		// Type 0 measures to the start point and other types to the end point. If either
		// coordinate, or either part of the current location, is exactly 0, no distance is shown.
		double lat = each.optDouble(type == 0 ? "startLat" : "endLat");
		double lng = each.optDouble(type == 0 ? "startLng" : "endLng");
		if (lat != 0 && lng != 0 && currentLat != 0&& currentLng != 0) {
	    	
	    	  //根据经纬度计算出来两点之间的距离
            double distance = AppUtil.getDistance(currentLat, currentLng, lat, lng);
            
			baseT.displayDistance(addressTxt, (int) distance);
		}
		// addressTxt was cleared above, so non-blank text here means displayDistance wrote a
		// distance. For address A and distance D the result is "A(D)". In both branches a fixed
		// notice sentence is removed from the address.
		String aimDistance = addressTxt.getText().toString();
		if (StringUtils.isNotBlank(aimDistance)) {
			addressTxt.setText(String
					.format("%s(%s)",
							each.optString("address")
							   .replace("(这是一条测试商户数据，仅用于测试开发，开发完成后请申请正式数据...)", ""),
							 aimDistance));
		} else {
			addressTxt
					.setText(each
							.optString("address")
							.replace(
									"(这是一条测试商户数据，仅用于测试开发，开发完成后请申请正式数据...)",
									""));
		}
		vistCountTxt.setText(String.format("%s", each.optString("vistCount")));
		timeTxt.setText(DateUtil.formatDateTime(each.optLong("startTime")));
		activityid = each.optInt("id");

		final int userSex = each.optInt("userSex");
		if (1 == type) {
			if (each.optInt("girlFriend") == 1) {
			}
		} else if (type <= 1) {
			// Type 0 gets a fixed title chosen by carUser (1 for driver, anything else for
			// passenger) and an empty address. This replaces the title and address set above.
			if (type == 0) {
				int carUser = each.optInt("carUser");
				// 0:乘客,1:车主
				if (carUser == 1) {
					titleTxt.setText("车主:" + "拼车了,有同路的吗?");
				} else {
					titleTxt.setText("乘客:" + "求拼车,有同路的吗?");
				}
				addressTxt.setText("");
			}
		}

		Long createTs = each.optLong("createTs");
		DateUtil.showDetailTime(createTs);

		// In chat, detail or t3 mode the content layout is stretched to match its parent. The
		// bottom line is hidden only in chat and detail modes.
		if (chatMode || detailMode || t3Mode) {
			int applyStatus = each.optInt("applyStatus");
			if (detailMode || chatMode) {
				ViewHolder.get(convertView, R.id.pin_bottom_line)
						.setVisibility(View.GONE);
			}
			if (detailMode) {
				if(type== 1){
					if(StringUtils.isNotBlank(each.optString("pinUrl"))){
					JSONObject food = new JSONObject();
						try {
							food.put("name"+each.optJSONArray("regions"), each.optString("address")
									.replace("(这是一条测试商户数据，仅用于测试开发，开发完成后请申请正式数据...)",""));
							food.put("business_url",each.optString("pinUrl"));
						} catch (JSONException e) {
						}
					}
				}
			}
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// The avatar carries the resolved user as its tag, which onClick reads to open that user's
		// page.
		userAvatarImg.setOnClickListener(this);
		userAvatarImg.setTag(user);
		// In list mode the whole cell opens PinDT with request code 400, the code that T3T_bak
		// checks in onActivityResult.
		if (!detailMode) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goDetail(each);
				}
			});
		}
	}

	private void goDetail(JSONObject data) {
		baseT.open(PinDT.class, 400,"data",data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pin_user_avatar_img) {
			JSONObject user = (JSONObject) v.getTag();
			baseT.open2User(user);
		}  else if (v.getId() == R.id.pin_chat_expand_img) {
			// Flipping the flag and redrawing only changes the arrow direction in the row that
			// expandInfoView reads.
			this.expandMode = !expandMode;
			expandInfoView();
		} else if (v.getId() == R.id.btn_food_store) {
			JSONObject each = (JSONObject) v.getTag();
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("data", each.toString());
			args.put("detailMode", true);
			baseT.open(RestaurantDT.class, args);
		}
	}

}
