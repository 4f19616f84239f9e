/*
 * Paged blacklist with pull-to-refresh, load-more and swipe-to-remove. Flag 0 in doTask loads a
 * page and flag 1 removes the selected user. The loadMore, haveMore, taskRunning and page fields
 * decide which page is requested, whether the result replaces or extends datas, and which list
 * indicator stops. A removal updates datas locally through refreshBlacUser instead of reloading.
 * The same local update runs when an activity result with request 300 and result 200 arrives.
 */
package com.solmemex.t.my.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.util.ViewHolder;
import cc.widgets.CircleImageView;
import cc.widgets.swipe.SwipeLayout;
import cc.widgets.swipe.adapters.BaseSwipeAdapter;
import cc.widgets.xlistview.XListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置－－>黑名单
 */
public class BlackT extends BaseT implements XListView.IXListViewListener {

	/**
	 * A refresh replaces this array and a load-more appends to it. The adapter reads it directly.
	 */
	private JSONArray datas;

	private JSONObject seletedData;

	
	/**
	 * Decides whether a page result replaces or extends datas, and which indicator stop() ends.
	 */
	private boolean loadMore;
	/**
	 * Taken from the last page's payload. It gates onLoadMore and the page increment.
	 */
	private boolean haveMore;
	/**
	 * True from doTask flag 0 until its taskDone, so overlapping page loads are refused.
	 */
	private boolean taskRunning;

	private int page;

	@ViewInject(R.id.xlistview)
	private XListView mXListview;
	private BlackAdpater mBlackAdapter;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "黑名单");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_swipe_xlistview);
		initNaviHeadView();

		mXListview.setPullRefreshEnable(true);
		mXListview.setPullLoadEnable(true);
		mXListview.setXListViewListener(this);

		mBlackAdapter = new BlackAdpater(this);
		mXListview.setAdapter(mBlackAdapter);
		
		onRefresh();
	}
	@Override
	public void onRefresh() {
		loadMore = false;
		loadData();
	}

	@Override
	public void onLoadMore() {
		if(haveMore && !taskRunning){// 请求进行中不改 loadMore, 否则结果按错的方式放
			loadMore = true;
			loadData();
		}
	}
	
	private void loadData() {
		// A request already running only stops the indicator, so the list does not stay spinning.
		if (taskRunning) {
			stop();
		} else if (isNetOk()) {
			executeWeb(0, null);
		} else {
			toast(NET_WORK_UNABLE);
			stop();
		}
	}

	
	private void stop() {
		// Stops the indicator that matches the current request: the footer for load-more, the
		// header for refresh.
		if (loadMore) {
			mXListview.stopLoadMore();
		} else {
			mXListview.stopRefresh();
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		HttpResult result=null;
		if (flag == 0) {
			taskRunning = true;
			// A refresh starts over at page 0. It advances by one only on a load-more while more
			// exist. For example, page 0 with haveMore true leads to page 1 on load-more.
			if (!loadMore) {
			page=0;
			}

			if (loadMore && haveMore) {
				page++;
			}
			result = HttpService.getBlackUsers(page);
		} else if (1==flag) {
			// The server removal is keyed by the relationUser's id, not the entry's own id.
			result = HttpService.deleteBlackUser(seletedData.optJSONObject("relationUser").optInt("id"));
		} else {
			result = super.doTask(flag, params);
		}
		
		return result;
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (flag == 0) {
			// Cleared before the result is checked, so a failed load still lets the next refresh
			// or load-more run.
			taskRunning = false;
			stop();
			if (result == null) {
				toast(DEFAULT_HTTP_ERROR);
			} else {
				if (result.isSuccess()) {
					JSONObject payload = AppUtil.toJsonObject((String) result.payload);
					haveMore = haveMore(payload);
					JSONArray resultList = payload.optJSONArray("resultList");

					// On a refresh a null resultList leaves datas null, which the adapter shows as
					// empty.
					if (!loadMore) {
						datas = resultList;
					} else {
						// Appends the new page. A missing resultList adds nothing.
						for (int i = 0; resultList != null && i < resultList.length(); i++) {
							datas.put(resultList.optJSONObject(i));
						}
					}

					mBlackAdapter.notifyDataSetChanged();
				}
			}
		} else if(1==flag){
			if (result == null) {
				toast(DEFAULT_HTTP_ERROR);
			} else {
				if (result.isSuccess()) {
					// The row is removed locally instead of reloading, so the paging position is
					// kept.
					refreshBlacUser();
				}else{
					toast(result.returnMsg);
				}
				
				
			}
		}
	}

	private void refreshBlacUser() {
		JSONArray newDatas = new JSONArray();
		for (int i = 0; datas != null && i < datas.length(); i++) {
			JSONObject each = datas.optJSONObject(i);
			// Keeps every entry whose top-level "id" differs from the selected entry's top-level
			// "id".
			if (each.optInt("id") != seletedData.optInt("id")) {
				newDatas.put(each);
			}
		}
		datas = newDatas;

		mBlackAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 300 with result 200 removes seletedData from the list.
		if (300 == requestCode && 200 == resultCode) {
			refreshBlacUser();
		}
	}

	private class BlackAdpater extends BaseSwipeAdapter {

		private Context mContext;

		public BlackAdpater(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return datas != null ? datas.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			return datas != null ? datas.optJSONObject(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View generateView(int position, ViewGroup parent) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.t4_black_user_cell, parent, false);
			
			final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					// The tag set in fillValues gives the row's current position, so the right
					// entry is removed.
					seletedData = (JSONObject) getItem((Integer) arg0.getTag());
					swipeLayout.close();
					BlackT.this.doTask(1);
				}
			});
			return v;
		}

		@Override
		public void fillValues(int position, View convertView) {
			CircleImageView avatarImg = ViewHolder.get(convertView, R.id.black_user_avatar_img);
			TextView nickNameTxt = ViewHolder.get(convertView, R.id.black_user_name_txt);
			TextView timeTxt = ViewHolder.get(convertView, R.id.black_create_time_txt);

			final JSONObject each = (JSONObject) getItem(position);
			ViewHolder.get(convertView, R.id.ll_menu).setTag(position);
			if (each != null) {
				JSONObject blackUser = each.optJSONObject("relationUser");
				display(avatarImg, blackUser.optString("avatar"));
				nickNameTxt.setText(blackUser.optString("nickname"));
				timeTxt.setText(String.format("拉黑时间 %s", DateUtil.formatDateTime(each.optLong("createTs"))));

				// A tap only records the selection. Removal still needs the swipe menu or a
				// 300/200 activity result.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						seletedData = each;
					}
				});
			}
		}
	}
	
}
