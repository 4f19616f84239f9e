/*
 * Edits the signed-in user's profile. It copies the stored user JSON into labelled rows, a
 * five-slot photo strip and an avatar, then sends the edited values back to the server. Tapping a
 * row opens TextInputT with request code 300, or a date picker for the birthday row, and each
 * returned value is written into mUser and onto the row's label. Photo and avatar picks go through
 * the base class, which calls setBitmap with a preview and setImageResponse with the uploaded URL.
 * Saving packs mUser and photoPaths into one update request, and on success the server's copy
 * replaces the stored user info.
 */
package com.solmemex.t.my.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.http.HttpResult;
import cc.util.ALog;
import cc.util.AppUtil;
import cc.widgets.DatePicker;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.mode.UserMode;
import com.solmemex.t.BasePhotoT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料
 */
public class MyInfoT extends BasePhotoT implements DatePicker.DatePickerChangedListener {

	@ViewInject(R.id.my_avatar_img)
	private ImageView avatarImg;

	/**
	 * View ids of the five photo slots, where the array index is the slot number; updatePhotoBtnUI
	 * tags each slot with its index, so this array caps the strip at five images.
	 */
	private int[] photoIds = new int[] { R.id.my_photo0_img, R.id.my_photo1_img,
			R.id.my_photo2_img, R.id.my_photo3_img, R.id.my_photo4_img };
	/**
	 * Set before each pickPhoto call; setBitmap and setImageResponse read it to send the picked
	 * image to the avatar (true) or to the photo strip (false).
	 */
	private boolean pickAvatarMode;

	private JSONObject mUser; // 当前登陆用户

	/**
	 * One entry per profile row, pairing a JSON key with the row's layout, title and value view
	 * ids; initUserMode fills it before initMyInfo walks it.
	 */
	private List<UserMode> userDatas = new ArrayList<UserMode>();
	/**
	 * Photo URLs in display order: built from the comma-separated photos field, changed by delete
	 * and upload, and joined back with commas on save.
	 */
	private List<String> photoPaths = new ArrayList<String>(); // 个人照片
	/**
	 * Slot index of the last tapped photo view; the delete dialog and setBitmap read it after the
	 * tap handler has returned.
	 */
	private int currentPhotoIndex;

	private void initUserMode() {
		userDatas.clear();
		userDatas.add(new UserMode("nickname", R.id.my_nickname_layout, R.id.my_nickname_title_txt,
				R.id.my_nickname_txt));
		// Sex passes 0 as its title id, and initMyInfo renders it from an integer code instead of
		// a string.
		userDatas.add(new UserMode("sex", R.id.my_sex_layout, 0, R.id.my_sex_txt));
		userDatas.add(new UserMode("birthday", R.id.my_birthday_layout,
				R.id.my_birthday_title_txt, R.id.my_birthday_txt));
		userDatas.add(new UserMode("signature", R.id.my_signatrue_layout,
				R.id.my_signatrue_title_txt, R.id.my_signatrue_txt));
		userDatas.add(new UserMode("career", R.id.my_job_layout, R.id.my_job_title_txt,
				R.id.my_job_txt));
		userDatas.add(new UserMode("company", R.id.my_company_layout, R.id.my_company_title_txt,
				R.id.my_company_txt));
		userDatas.add(new UserMode("school", R.id.my_school_layout, R.id.my_school_title_txt,
				R.id.my_school_txt));
		userDatas.add(new UserMode("hometown", R.id.my_hometown_layout, R.id.my_hometown_title_txt,
				R.id.my_hometown_txt));
		userDatas.add(new UserMode("liveCity", R.id.my_address_layout, R.id.my_address_title_txt,
				R.id.my_address_txt));
		// The invitation code is displayed, but initMyInfo attaches no click listener to its row,
		// so it cannot be edited here.
		userDatas.add(new UserMode("myInvitationCode", R.id.my_invitation_code_layout,
				R.id.my_invitation_code_title_txt, R.id.my_invitation_code_txt));
		userDatas.add(new UserMode("interest", R.id.my_interest_layout, R.id.my_interest_title_txt,
				R.id.my_interest_txt));
		userDatas.add(new UserMode("commonAddress", R.id.my_common_address_layout,
				R.id.my_common_address_title_txt, R.id.my_common_address_txt));
		userDatas.add(new UserMode("remark", R.id.my_remark_layout, R.id.my_remark_title_txt,
				R.id.my_remark_txt));
	}

	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "编辑资料");
		showViewById(R.id.navi_right_layout);
		addTextViewByIdAndStr(R.id.navi_right_txt, "保存");
	}

	/** 单个信息的布局点击事件 */
	private View.OnClickListener layoutListener = new View.OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// Birthday is the one row not edited as free text: it opens a date picker whose result
			// arrives in datePickerChanged.
			if (v.getId() == R.id.my_birthday_layout) {
				showDatePicker(); // 选择生日
			} else {
				// The tag is the row's UserMode, set in initMyInfo. The extras carry the current
				// label text and txtId, so onActivityResult can write the returned value straight
				// back to that label.
				UserMode data = (UserMode) v.getTag();
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("title", tvTxt(data.titleId));
				args.put("key", data.key);
				args.put("txtId", data.txtId);
				args.put("value", tvTxt(data.txtId));
				open(TextInputT.class, 300, args);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t4_my_info);
		initNaviHeadView();

		// initUserMode must run before initMyInfo, which walks userDatas. If AppUtil.isNull
		// reports the user as null, initMyInfo does nothing and no row gets a click listener.
		mUser = App.getUserInfo();
		initUserMode();
		initMyInfo();

	}

	/**
	 * 初始化填充用户数据
	 */
	private void initMyInfo() {
		if (!AppUtil.isNull(mUser)) {
			display(avatarImg, mUser.optString("avatar"));

			// StringUtils.split returns null for null input and an empty array for an empty
			// string, so the loop guard covers both; "a.jpg,b.jpg" yields two paths.
			String[] photos = StringUtils.split(mUser.optString("photos"), ",");
			for (int i = 0; photos != null && i < photos.length; i++) {
				photoPaths.add(photos[i]);
			}

			for (UserMode each : userDatas) {

				if (each.key.equals("sex")) { // 性别
					// Code 1 picks the first label; any other value, including the 0 that optInt
					// returns for a missing key, picks the second.
					addTextViewByIdAndStr(each.txtId, mUser.optInt(each.key) == 1 ? "男" : "女");
					continue;
				}

				/** 设置基本资料部分控件的显示值 */
				addTextViewByIdAndStr(each.txtId, mUser.optString(each.key));

				if (!each.key.equals("myInvitationCode")) { // 不显示我的邀请码点击
					LinearLayout layout = (LinearLayout) findViewById(each.layoutId);
					layout.setTag(each);
					layout.setOnClickListener(layoutListener);
				}
			}

			/** 设置个人照片 */
			updatePhotoBtnUI();

		}
	}

	/** 更新照片的布局 */
	private void updatePhotoBtnUI() {
		int photoCount = photoPaths.size();
		// Each slot shows a photo, the add button or nothing. With 2 photos, slots 0-1 show
		// images, slot 2 shows the add icon and slots 3-4 are GONE; with 5 photos no add slot
		// remains. Visibility is reset first because an earlier call may have hidden the slot.
		for (int i = 0; i < photoIds.length; i++) {
			ImageView photoImg = (ImageView) findViewById(photoIds[i]);
			photoImg.setVisibility(View.VISIBLE);
			if (i < photoCount) {
				display(photoImg, photoPaths.get(i), R.drawable.gallery_item_default);
			} else if (i == photoCount) {
				photoImg.setImageResource(R.drawable.myinfo_gallery_add);
			} else {
				photoImg.setVisibility(View.GONE);
			}
			// onClick reads this slot index back; the activity itself is the click handler.
			photoImg.setTag(i);
			photoImg.setOnClickListener(this);
		}
	}

	@Override
	@OnClick(R.id.my_avatar_img)
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.my_avatar_img) { // 头像
			pickAvatarMode = true;
			pickPhoto(R.id.root_view);
		} else {
			// An index below the photo count means an existing photo, which is deleted only after
			// confirmation. Otherwise the tap was on the add slot, whose index equals the photo
			// count.
			currentPhotoIndex = (Integer) v.getTag();
			if (currentPhotoIndex >= 0 && currentPhotoIndex < photoPaths.size()) { // 已有照片
				alertWithCancel("是否删除该张照片", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removal shifts later photos down one index, so the strip is redrawn to
						// keep the tags matching positions.
						photoPaths.remove(currentPhotoIndex);
						updatePhotoBtnUI();
					}
				});

			} else { // 点击了添加照片
				pickAvatarMode = false;
				pickPhoto(R.id.root_view);
			}

		}

	}

	public void setBitmap(Bitmap bitmap) {
		super.setBitmap(bitmap);

		// Shows the picked image as a preview before the upload URL arrives. For a new photo,
		// currentPhotoIndex is the add slot, so the bitmap lands there.
		if (pickAvatarMode) {
			avatarImg.setImageBitmap(bitmap);
		} else {
			ImageView photoImg = (ImageView) findViewById(photoIds[currentPhotoIndex]);
			photoImg.setImageBitmap(bitmap);
		}
	};

	@Override
	public void setImageResponse(String url) {
		super.setImageResponse(url);
		if (pickAvatarMode) { // 设置用户头像
			try {
				// Only the local JSON value changes; the avatar reaches the server when the user
				// saves.
				mUser.put("avatar", url);
			} catch (JSONException e) {
				ALog.e(e);
			}
		} else { // 设置用户图片
			// New URLs go at the end, and the redraw moves the add icon one slot right, or hides
			// it once five photos exist.
			photoPaths.add(url);
			updatePhotoBtnUI();
		}
	}

	// 选择时间
	private void showDatePicker() {
		// The picker starts from the label's current date text.
		DatePicker picker = new DatePicker(INSTANCE, this, tvTxt(R.id.my_birthday_txt), false);
		View parent = findViewById(R.id.root_view);
		picker.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void datePickerChanged(String date) {
		// Both the label and mUser are updated, so the save request picks up the new birthday.
		addTextViewByIdAndStr(R.id.my_birthday_txt, date);
		try {
			mUser.put("birthday", date);
		} catch (JSONException e) {
			ALog.e(e);
		}

	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		// Only the nickname is required; the check reads the label, which onActivityResult keeps
		// in step with mUser.
		if (tvIsNull(R.id.my_nickname_txt)) {
			toast("请输入昵称");
		} else {
			// 提交服务器
			doTask();
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		if (flag == 0) {
			// The request is built from mUser, not from the labels; sex and myInvitationCode are
			// not sent.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("userid", mUser.optInt("id")); // 当前用户id
			args.put("nickname", mUser.optString("nickname"));
			args.put("birthday", mUser.optString("birthday")); // 生日
			args.put("signature", mUser.optString("signature")); // 签名
			args.put("hometown", mUser.optString("hometown")); // 家乡
			args.put("company", mUser.optString("company")); // 公司
			args.put("interest", mUser.optString("interest")); // 爱好
			args.put("school", mUser.optString("school")); // 学校
			args.put("career", mUser.optString("career")); // 职业
			args.put("liveCity", mUser.optString("liveCity")); // 居住地
			args.put("commonAddress", mUser.optString("commonAddress")); // 常用地址
			args.put("avatar", mUser.optString("avatar")); // 用户头像
			StringBuffer photos = new StringBuffer();
			for (String photo : photoPaths) {
				photos.append(photo).append(",");
			}
			// Each photo is followed by a comma and removeEnd strips the last one: ["a","b"] gives
			// "a,b", and an empty list gives an empty string.
			args.put("photos", StringUtils.removeEnd(photos.toString(), ","));
			args.put("remark", mUser.optString("remark"));
			return HttpService.updateUserInfo(args);
		}

		return super.doTask(flag, params);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		// With no result there is nothing to inspect, so the error is shown and base handling is
		// skipped.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess() && flag == 0) {
			// The server's returned user replaces the stored copy, and result 200 tells the opener
			// that the profile changed.
			JSONObject payload = AppUtil.toJsonObject((String) result.payload);
			App.setUserInfo(payload.toString());
			setResult(200);
			toast("保存成功");
			goBack();
		} else {
			toast(result.returnMsg);
		}
		super.taskDone(flag, result);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 300 is the request code used to open TextInputT, which sets 200 only when the text
		// changed. Any exception, including one from a null intent, is logged and the change is
		// dropped.
		if (requestCode == 300 && resultCode == 200) {
			try {
				String key = intent.getStringExtra("key");
				String value = intent.getStringExtra("value");
				mUser.put(key, value);

				int txtId = intent.getIntExtra("txtId", 0);
				// txtId reads as 0 when absent, and then only mUser is updated.
				if (txtId != 0) { // 改变基本信息显示的值
					addTextViewByIdAndStr(txtId, value);
				}
			} catch (Exception e) {
				ALog.e(e);
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		userDatas = null;
		photoPaths = null;
	};

}
