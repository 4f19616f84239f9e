/*
 * Lists the applications for one activity and lets its organiser agree to each one, chat with or
 * open an applicant, and end applying or close the activity. The activity JSON arrives as the
 * "data" intent extra. The applications sit in datas, which the adapter reads and taskDone
 * rewrites. Each action goes through one request path: a flag picks both the request in
 * doTask(int, Object...) and the branch in taskDone, with 1 agree, 2 stop applying, 3 close, and
 * any other flag loading the list. Successful changes set result 200 for the opening screen.
 */
package com.solmemex.t.index;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.ALog;
import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.util.ViewHolder;
import cc.widgets.CircleImageView;
import cc.widgets.pullrefresh.PullToRefreshBase;
import cc.widgets.pullrefresh.PullToRefreshListView;

import com.easemob.activity.ChatActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyLT extends BaseT{

	@ViewInject(R.id.pull_to_refresh_listview)private PullToRefreshListView mRefreshListView;
	@ViewInject(R.id.apply_stop_btn)private TextView stopApplyBtn;
	
	private ApplyAdapter mAdapter;
	/**
	 * Application rows from the list request, sorted in taskDone; an agreement puts its row back
	 * at the same index.
	 */
	private List<JSONObject> datas = new ArrayList<JSONObject>();
	private JSONObject data;
	
	/**
	 * The row the organiser last tapped; adapter clicks set it before doTask(1), which reads its
	 * id, and a successful agree clears it.
	 */
	private JSONObject currentOperationApply;
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		
		addTextViewByIdAndStr(R.id.navi_title_txt, "报名管理");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t0_apply_list);
		
		initNaviHeadView();
		data = AppUtil.toJsonObject(getIntentString("data"));
		
		// Runs before any list has loaded, so datas is empty here and the free places shown equal
		// userCount.
		updateBottomBtnUI();
		
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Flag 0 falls through to the list-load branch of doTask and taskDone.
            	executeWeb(0, null);
            }
        });

		ListView mListView = mRefreshListView.getRefreshableView();
		mAdapter = new ApplyAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);
		doTask();
	}
	
	/**
	 * Shows the bottom button only while status is 0 or 2. For any type but 1 it shows the free
	 * places: userCount minus rows with applyStatus 2, floored at 0. With userCount 5 and 3 agreed
	 * it shows 2; with 6 agreed it shows 0.
	 */
	private void updateBottomBtnUI(){
		if (2 == data.optInt("status") || 0 == data.optInt("status")){
			int type = data.optInt("type");
			if (1 != type){
				int totalNeed = data.optInt("userCount");
				int applyed = 0;
				for (JSONObject object : datas) {
					if (2 == object.optInt("applyStatus")) {
						applyed++;
					}
				}
				int shengyu = totalNeed - applyed;
				if(shengyu < 0) shengyu = 0;
				stopApplyBtn.setText(String.format("报名结束(剩余名额%d个)", shengyu));
				
			}else{
				stopApplyBtn.setText("结束报名");
			}
		}else{
			// Status 4, set after a successful stop, lands here and hides the button.
			stopApplyBtn.setVisibility(View.GONE);
		}
	}
	
	@OnClick(R.id.apply_stop_btn)
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if(v.getId() == R.id.apply_stop_btn){
			// With no agreed applicant there is nothing to end, so the button offers to close the
			// whole activity after a confirmation; otherwise it ends applying at once.
			int applyed = 0;
			for (JSONObject object : datas) {
				if (2 == object.optInt("applyStatus")) {
					applyed++;
				}
			}
			if(0 == applyed){//关闭活动
				alertWithCancel("还没有任何参加这个活动,是否关闭该活动?", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doTask(3);
					}
				});
				
				return;
			}
			
			doTask(2);
		}
	}
	
	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {

		int activityId = data.optInt("id");
		// Flag 1 requires currentOperationApply to have been set by a row click first.
		return 1 == flag ? HttpService.agreeActivityApply(currentOperationApply.optInt("id"))
				: 2 == flag ? HttpService.stopActivityApply(activityId) 
				: 3 == flag ? HttpService.closeActivity(activityId) : HttpService.getActivityApplyList(activityId);
	}
	
	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		
		// Stops the pull spinner for every flag, including the non-list actions.
		mRefreshListView.onRefreshComplete();

		if (null == result) {
			toast(DEFAULT_HTTP_ERROR);
		} else {
			if (result.isSuccess()) {
				if (1 == flag) {
					// indexOf matches the same JSONObject instance that the adapter tagged, and
					// the row is put back at that index so its place in the sorted order stays.
					int index = datas.indexOf(currentOperationApply);
					try {
						currentOperationApply.put("applyStatus", 2);
						datas.remove(index);
						datas.add(index, currentOperationApply);
						mAdapter.notifyDataSetChanged();
						currentOperationApply = null;
						// Recomputes the free places now that one more applicant is agreed.
						updateBottomBtnUI();
						
						setResult(200);
						
					} catch (JSONException e) {
						ALog.e(e);
					}
				}else if (2 == flag) {
					try {
						// Marks applying as ended locally, so updateBottomBtnUI hides the button
						// without a reload.
						data.put("status", 4);
						updateBottomBtnUI();
						
					} catch (JSONException e) {
						ALog.e(e);
					}
					toast("结束报名成功");
					setResult(200);
				}else if (3 == flag){
					toast("关闭成功");
					setResult(200);
					// Closing the activity also leaves this screen.
					goBack();
				} else {
					// If the payload yields no array, the loop guard leaves datas empty.
					JSONArray mDatas = AppUtil.toJsonArray((String) result.payload);

					datas.clear();

					for (int i = 0; mDatas !=null && i < mDatas.length(); i++) {
						JSONObject each = mDatas.optJSONObject(i);
						datas.add(each);
					}
					
					
					// Orders rows by level, highest first, then by createTs, newest first. Level 1
					// against level 0 puts the level-1 row first; equal levels with createTs 200
					// and 100 put 200 first.
					Collections.sort(datas, new Comparator<JSONObject>() {
						@Override
						public int compare(JSONObject o1, JSONObject o2) {
							int level1 = o1.optInt("level");
							int level2 = o2.optInt("level");
							int re = -1;
							
							if(level1 != level2){
								re = (level1 > level2) ? -1 : 1;
							}else{
								long ts1 = o1.optLong("createTs");
								long ts2 = o2.optLong("createTs");
								re = (ts1 > ts2) ? -1 : (ts1 < ts2) ? 1 : 0;
							}
							
							return re;
						}
					});
					
					mAdapter.notifyDataSetChanged();
					updateBottomBtnUI();
				}
			}else{
				toast(result.returnMsg);
			}
			
		}
	}
	
	/**
	 * Builds one row per application. Taps on the avatar, agree and chat views go to one listener,
	 * which tells them apart by view id and reads the row data from the view tag.
	 */
	private class ApplyAdapter extends BaseAdapter implements View.OnClickListener{

		private LayoutInflater mInflater;
		
		public ApplyAdapter(Activity context){
			this.mInflater = LayoutInflater.from(context);
			
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(null == convertView){
				convertView = mInflater.inflate(R.layout.t0_apply_user_cell, null);
			}
			
			CircleImageView avatarImg = ViewHolder.get(convertView, R.id.apply_user_avatar_img);
			FrameLayout highLevelLayout = ViewHolder.get(convertView, R.id.apply_high_leve_layout);
			TextView userNickNameTxt = ViewHolder.get(convertView, R.id.apply_username_txt);
			TextView applyTimeTxt = ViewHolder.get(convertView, R.id.apply_time_txt);
			TextView jifenTxt = ViewHolder.get(convertView, R.id.apply_jifen_txt);
			TextView agreeBtn = ViewHolder.get(convertView, R.id.apply_agree_btn);
			TextView chatBtn = ViewHolder.get(convertView, R.id.apply_chat_btn);
			
			JSONObject each = (JSONObject) getItem(position);

			// Only level 1 shows the high-level badge.
			highLevelLayout.setVisibility(1 == each.optInt("level") ? View.VISIBLE : View.GONE);
			
			JSONObject user = each.optJSONObject("user");
			display(avatarImg, user.optString("avatar"), R.drawable.avatar_default);
			
			userNickNameTxt.setText(user.optString("nickname"));
			applyTimeTxt.setText(DateUtil.showDetailTime(each.optLong("createTs")));
			int sex = user.optInt("sex");
			// Sex 1 picks the 地位值 label, and any other value picks 魅力值.
			jifenTxt.setText(String.format("%s %s", 1 == sex ? "地位值" : "魅力值", user.optString("jifen")));
			
			
			
			int applyStatus = each.optInt("applyStatus");
			// Only applyStatus 1 leaves agree enabled. Status 2 shows it as agreed, and any other
			// value shows a disabled refusal.
			if (1 == applyStatus){
				agreeBtn.setText("同意");
				agreeBtn.setEnabled(true);
				agreeBtn.setTextColor(AppUtil.getColorStateList(R.color.btn_blue_pressed));
				agreeBtn.setBackgroundResource(R.drawable.pin_round_corner_blue_style);
			}else{
				
				if (2 == applyStatus){
					agreeBtn.setText("已同意");
				}else{
					agreeBtn.setText("不同意");
				}
				
				agreeBtn.setEnabled(false);
				agreeBtn.setTextColor(AppUtil.getColorStateList(R.color.dark_gray));
				agreeBtn.setBackgroundResource(R.drawable.pin_round_corner_gray_style);
			}
			
			// Padding is set after the background because setBackgroundResource can replace a
			// view's padding with the drawable's own.
			agreeBtn.setPadding(12, 2, 12, 2);
			chatBtn.setPadding(12, 2, 12, 2);
			
			
			//set listeners
			agreeBtn.setTag(each);//同意
			chatBtn.setTag(each);//聊天
			avatarImg.setTag(user);//打开用户
			
			avatarImg.setOnClickListener(this);
			agreeBtn.setOnClickListener(this);
			chatBtn.setOnClickListener(this);
			
			return convertView;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.apply_user_avatar_img){
				JSONObject user = (JSONObject) v.getTag();
				open2User(user);
				
			}else{
				// This is set for both agree and chat taps, but only agree starts a request.
				currentOperationApply = (JSONObject) v.getTag();
				
				if (v.getId() == R.id.apply_agree_btn){//同意
					doTask(1);
					
				}else if (v.getId() == R.id.apply_chat_btn){//聊天
					// The chat screen receives the applicant's mobile as its "userId" extra.
					open(ChatActivity.class, "userId", 
							currentOperationApply.optJSONObject("user").optString("mobile"));
				}
			}
		}
		
	}
	
	
}
