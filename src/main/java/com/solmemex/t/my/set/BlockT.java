/*
 * Shows the user's directed-block list in a pull-to-refresh list whose rows swipe open to a delete
 * menu, and keeps a local JSON copy in step with each server reply. A refresh runs the query under
 * flag 0. BlockAddT reports a new username and mobile through refreshInput under flag 2. A row's
 * menu click stores the row in seletedData and starts removal under flag 1. doTask picks the
 * HttpService call for each flag, and taskDone applies the reply to datas, which the inner adapter
 * reads directly, then updates the header count.
 */
package com.solmemex.t.my.set;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.util.ViewHolder;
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
 * 定向屏蔽
 */
public class BlockT extends BaseT implements XListView.IXListViewListener,
		BlockAddT.BlockCallBackListener {

	@ViewInject(R.id.xlistview)
	private XListView mXListview;
	private BlockAdpater mBlockAdapter;
	/**
	 * Server list shared with the adapter; it stays null until the first successful query, and the
	 * adapter counts that as zero rows.
	 */
	private JSONArray datas;
	/**
	 * Set when the query starts in doTask and cleared in taskDone, so a pull during a running
	 * query only ends the refresh animation instead of sending a second request.
	 */
	private boolean taskRunning;
	private TextView blockCountTxt;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();

		addTextViewByIdAndStr(R.id.navi_title_txt, "定向屏蔽");
		showViewById(R.id.navi_right_layout);
		setImageResByResId(R.id.navi_right_img, R.drawable.navi_add);
	}

	/**
	 * Opens the add dialog with this screen as its callback, so refreshInput receives the entered
	 * values.
	 */
	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);

		// 新增
		new BlockAddT(INSTANCE, this).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.signle_swipe_xlistview);
		initNaviHeadView();

		mXListview.setPullRefreshEnable(true);
		// Load-more stays off because one query returns the whole list, and onLoadMore is empty.
		mXListview.setPullLoadEnable(false);
		mXListview.setXListViewListener(this);

		// 头部
		View headerView = getLayoutInflater().inflate(
				R.layout.t4_block_header, null);
		blockCountTxt = (TextView) headerView
				.findViewById(R.id.block_count_txt);
		mXListview.addHeaderView(headerView);

		mBlockAdapter = new BlockAdpater(this);
		mXListview.setAdapter(mBlockAdapter);

		onRefresh();
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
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
		mXListview.stopRefresh();
	}

	/**
	 * Called by the add dialog; username must come before mobile because doTask reads them as
	 * params[0] and params[1].
	 */
	@Override
	public void refreshInput(String username, String mobile) {
		// 参数先后顺序
		executeWeb(2, DEFAULT_TASK_TEXT, username, mobile);
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		if (flag == 0) {// 查询
			taskRunning = true;

			return HttpService.getBlockUsers();
		} else if (1 == flag) {// 移除
			// Removal uses the id of the row stored by the menu click, so seletedData must be set
			// before flag 1 runs.
			return HttpService.deleteBlockUser(seletedData.optInt("id"));
		} else if (2 == flag) {// 新增
			return HttpService.addBlockUser((String) params[0],
					(String) params[1]);
		} else {
			return super.doTask(flag, params);
		}
	}

	@Override
	public void taskDone(int flag, HttpResult result) {

		super.taskDone(flag, result);

		if (flag == 0) {// 查询
			taskRunning = false;
			stop();
			if (result == null) {
				toast(DEFAULT_HTTP_ERROR);
			} else if (result.isSuccess()) {
				this.datas = AppUtil.toJsonArray((String) result.payload);
				mBlockAdapter.notifyDataSetChanged();

				// The header shows the row count against a fixed 20, for example 3 rows gives
				// "3/20".
				blockCountTxt.setText(String.format("%d/20",
						mBlockAdapter.getCount()));
			}
		} else {
			if (result == null) {
				toast(DEFAULT_HTTP_ERROR);
			} else if (result.isSuccess()) {
				if (1 == flag) {// 移除
					// Rebuilds the list without every entry whose id matches the removed row; ids
					// 3, 5, 7 with 5 removed become 3, 7 and the header reads "2/20".
					JSONArray newDatas = new JSONArray();
					for (int i = 0; datas != null && i < datas.length(); i++) {
						JSONObject each = datas.optJSONObject(i);
						if (each.optInt("id") != seletedData.optInt("id")) {
							newDatas.put(each);
						}
					}

					datas = newDatas;
					mBlockAdapter.notifyDataSetChanged();
					blockCountTxt.setText(String.format("%d/20", mBlockAdapter.getCount()));
				} else if (2 == flag) {
					// The payload is parsed as the new entry and placed first, then the old rows
					// in order; old ids 3, 7 plus new 9 become 9, 3, 7.
					JSONArray newDatas = new JSONArray();

					// 新增的排在最前面
					newDatas.put(AppUtil.toJsonObject((String) result.payload));
					for (int i = 0; datas != null && i < datas.length(); i++) {
						JSONObject each = datas.optJSONObject(i);
						newDatas.put(each);
					}

					datas = newDatas;
					mBlockAdapter.notifyDataSetChanged();
					blockCountTxt.setText(String.format("%d/20", mBlockAdapter.getCount()));
					toast("添加成功");
				}
			} else {
				toast(result.returnMsg);
			}
		}
	}

	/**
	 * Row picked from the swipe menu, read by doTask and taskDone for flag 1; each new removal
	 * overwrites it.
	 */
	private JSONObject seletedData;
	/**
	 * Reads datas straight from the outer class, so every replacement of datas is followed by
	 * notifyDataSetChanged.
	 */
	private class BlockAdpater extends BaseSwipeAdapter {

		private Context mContext;

		public BlockAdpater(Context ctx) {
			this.mContext = ctx;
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

		/**
		 * A row is built once and rebound by fillValues, so the menu listener finds its row
		 * through the view tag rather than the captured position.
		 */
		@Override
		public View generateView(final int position, ViewGroup parent) {

			View v = LayoutInflater.from(mContext).inflate(
					R.layout.t4_block_user_cell, parent, false);

			final SwipeLayout swipeLayout = (SwipeLayout) v
					.findViewById(getSwipeLayoutResourceId(position));

			v.findViewById(R.id.ll_menu).setOnClickListener(
					new View.OnClickListener() {

						// The tag read here is the position last stored in fillValues; the row is
						// closed before removal starts.
						@Override
						public void onClick(View arg0) {
							//删除
							seletedData = (JSONObject) getItem((Integer) arg0.getTag());
							
							swipeLayout.close();

							// Flag 1 selects the removal branches of doTask and taskDone.
							doTask(1);
						}
					});

			return v;
		}

		@Override
		public void fillValues(int position, View convertView) {

			TextView nickNameTxt = ViewHolder.get(convertView,
					R.id.block_user_name_txt);
			TextView mobileTxt = ViewHolder.get(convertView,
					R.id.block_user_mobile_txt);
			TextView timeTxt = ViewHolder.get(convertView,
					R.id.block_create_time_txt);

			JSONObject each = (JSONObject) getItem(position);
			// Stores the current position on each bind, so a reused row sends its delete click to
			// its new position.
			ViewHolder.get(convertView, R.id.ll_menu).setTag(position);

			if (each != null) {
				nickNameTxt.setText(each.optString("username"));
				mobileTxt.setText(each.optString("mobile"));
				timeTxt.setText(DateUtil.formatDateTime(each
						.optLong("createTs")));
			}
		}

	}
}
