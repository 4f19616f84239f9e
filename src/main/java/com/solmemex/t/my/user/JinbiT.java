/*
 * Shows the user's coin balance and three paged record lists in one pull-to-refresh list, with the
 * three tab buttons in its header; tab 0, 1 and 2 load from getCoinSpendRecord,
 * getCoinChargeRecord and getCoinExchangeRecord. Each tab keeps its own TabMode holding cached
 * rows, the page number and the loadMore, haveMore and firstFetch flags. tabChange points
 * currentTab at one of them and then loadDatas either requests data or redisplays the cache.
 * Pull-down and reaching the last row go through fetchDatas to executeWeb, and taskDone files each
 * response under the tab that sent it. A successful return from the exchange mall makes the
 * exchange tab reload from page 0.
 */
package com.solmemex.t.my.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;
import cc.widgets.pullrefresh.PullToRefreshBase;
import cc.widgets.pullrefresh.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.mode.TabMode;
import com.solmemex.t.BaseT;

import org.json.JSONArray;
import org.json.JSONObject;

public class JinbiT extends BaseT implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mRefreshListView;
	private View headerView;
	private RecordAdapter mAdapter;
	/**
	 * currentTab is set only in tabChange and onActivityResult, always to one of tab0, tab1 or
	 * tab2, until onDestroy nulls all four.
	 */
	private TabMode currentTab, tab0, tab1, tab2;
	/**
	 * Set in doTask and cleared in taskDone; while true, new fetches are refused and onRefresh
	 * leaves loadMore alone.
	 */
	private boolean taskRunning;
	private TextView tab0Btn, tab1Btn, tab2Btn;
	/**
	 * Starts at 0, so the tabChange call in onCreate shows the first tab.
	 */
	private int tabIndex;

	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "我的金币");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t4_jinbi);
		initNaviHeadView();

		// All three tabs must exist before tabChange runs, because doTask and taskDone pick a tab
		// by flag, not through currentTab.
		tab0 = new TabMode();
		tab1 = new TabMode();
		tab2 = new TabMode();

		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setOnLastItemVisibleListener(this);

		ListView mListView = mRefreshListView.getRefreshableView();

		headerView = inflateView(R.layout.t4_jinbi_tab_header);
		tab0Btn = (TextView) headerView.findViewById(R.id.tab_0_btn);
		tab1Btn = (TextView) headerView.findViewById(R.id.tab_1_btn);
		tab2Btn = (TextView) headerView.findViewById(R.id.tab_2_btn);
		tab0Btn.setOnClickListener(this);
		tab1Btn.setOnClickListener(this);
		tab2Btn.setOnClickListener(this);

		// The tab buttons live in a list header so they scroll with the rows; on older Android
		// versions headers and footers must be added before setAdapter.
		mListView.addHeaderView(headerView);
		mListView.addFooterView(inflateView(R.layout.days_30_record_hint_txt));

		mAdapter = new RecordAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);

		// tabIndex is still 0 here, so this selects the first tab and triggers its first load.
		tabChange();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again from the cached user info on every resume, so a balance changed on another
		// screen shows up.
		addTextViewByIdAndStr(R.id.coin_count_txt, App.getUserInfo()
				.optString("coin"));
	}

	@Override
	protected void pushMsgChange(JSONObject delta) {
		super.pushMsgChange(delta);
		addTextViewByIdAndStr(R.id.coin_count_txt, App.getUserInfo()
				.optString("coin"));
	}

	/**
	 * Only coin_exchange_btn is bound by the annotation; the three tab buttons reach this method
	 * through the listeners set in onCreate.
	 */
	@OnClick(R.id.coin_exchange_btn)
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		if (viewId == R.id.tab_0_btn) {
			// Tapping the tab already shown does nothing, so its rows are not reloaded.
			if (tabIndex != 0) {
				tabIndex = 0;
				tabChange();
			}
		} else if (viewId == R.id.tab_1_btn) {
			if (tabIndex != 1) {
				tabIndex = 1;
				tabChange();
			}
		} else if (viewId == R.id.tab_2_btn) {
			if (tabIndex != 2) {
				tabIndex = 2;
				tabChange();
			}
		} else if (viewId == R.id.coin_exchange_btn) {
			// onActivityResult matches request code 301 to reset the exchange tab.
			open(MallT.class, 301);// 兑换商城
		}
	}

	private void tabChange() {
		ColorStateList black = AppUtil.getColorStateList(R.color.black);
		ColorStateList green = AppUtil.getColorStateList(R.color.green);
		if (tabIndex == 0) {
			currentTab = tab0;

			tab0Btn.setTextColor(green);
			tab1Btn.setTextColor(black);
			tab2Btn.setTextColor(black);
		} else if (tabIndex == 1) {
			currentTab = tab1;

			tab0Btn.setTextColor(black);
			tab1Btn.setTextColor(green);
			tab2Btn.setTextColor(black);
		} else if (tabIndex == 2) {
			currentTab = tab2;

			tab0Btn.setTextColor(black);
			tab1Btn.setTextColor(black);
			tab2Btn.setTextColor(green);
		}
		// Recoloring happens before loadDatas, so the selected button changes colour even when a
		// request follows.
		loadDatas();
	}

	private void loadDatas() {
		// A tab that has never had a response goes to doTask; otherwise its cached JSONArray is
		// shown again with no network call.
		if (currentTab.firstFetch) {
			doTask(tabIndex);
		} else {
			mAdapter.fillNewData(currentTab.datas);
		}
	}

	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (!taskRunning) // 请求进行中不改它, 否则结果按错的方式放
			currentTab.loadMore = false;
		fetchDatas();
	}

	/**
	 * Paging only happens when the last response reported more rows and no request is pending.
	 */
	public void onLastItemVisible() {
		if (currentTab.haveMore && !taskRunning) {
			currentTab.loadMore = true;
			fetchDatas();
		}
	}

	private void fetchDatas() {
		// A request is already in flight, so this only stops the refresh spinner and the pull is
		// dropped.
		if (taskRunning) {
			mRefreshListView.onRefreshComplete();
		} else if (isNetOk()) {
			// tabIndex becomes the task flag, which doTask and taskDone later use to find the tab
			// that made the request.
			executeWeb(tabIndex, (Object[]) null);
		} else {
			toast(NET_WORK_UNABLE);
			mRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public HttpResult doTask(int taskFlag, Object... objects) throws Exception {
		taskRunning = true;
		// A flag outside 0 to 2 falls through to tab2, while the return below yields null for it.
		TabMode tab = taskFlag == 0 ? tab0 : taskFlag == 1 ? tab1 : tab2; // taskFlag 为发请求时的标签
		// Worked example: a refresh sets page to 0; each load-more while haveMore is true moves it
		// from 0 to 1, then to 2.
		if (!tab.loadMore)
			tab.page = 0;
		if (tab.loadMore && tab.haveMore)
			tab.page++;
		return taskFlag == 0 ? HttpService.getCoinSpendRecord(tab.page)
				: taskFlag == 1 ? HttpService
						.getCoinChargeRecord(tab.page) : taskFlag == 2 ? HttpService
						.getCoinExchangeRecord(tab.page) : null;
	}

	@Override
	public void taskDone(int taskFlag, HttpResult result) {
		super.taskDone(taskFlag, result);
		if (isDestroyed()) // 请求在路上时已离开界面, 各标签已清空
			return;
		taskRunning = false;
		TabMode tab = taskFlag == 0 ? tab0 : taskFlag == 1 ? tab1 : tab2; // 结果放回发请求的标签, 不是现在显示的
		// Cleared after any response, even a failure, so returning to this tab shows its cache
		// instead of fetching again.
		tab.firstFetch = false;
		mRefreshListView.onRefreshComplete();
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			JSONObject jsonObj = AppUtil.toJsonObject((String) result.payload);
			// resultList may be absent; a refresh then stores null, and an append adds nothing.
			JSONArray resultList = jsonObj.optJSONArray("resultList");
			tab.haveMore = haveMore(jsonObj);
			// A refresh replaces the rows; load-more appends, so 10 cached rows plus 10 new rows
			// gives 20.
			if (!tab.loadMore) {
				tab.datas = resultList;
			} else {
				for (int i = 0; resultList != null && i < resultList.length(); i++) {
					tab.datas.put(resultList.optJSONObject(i));
				}
			}

			if (tabIndex == 0)
				tab0 = currentTab;
			else if (tabIndex == 1)
				tab1 = currentTab;
			else if (tabIndex == 2)
				tab2 = currentTab;
			// The list is redrawn only if the tab that answered is still the one shown.
			if (tab == currentTab)
				loadDatas();
		} else
			toast(result.returnMsg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 200 counts as a change made by the opened screen.
		if (resultCode == 200) {
			if (requestCode == 300) {
				tab1.firstFetch = true;
				tab1.page = 0;
				tab1.loadMore = false; // 从第一页重取, 不接在旧的后面
				if (tabIndex == 1) {
					currentTab = tab1;
					loadDatas();
				}
			} else if (requestCode == 301) {
				tab2.firstFetch = true;
				tab2.page = 0;
				tab2.loadMore = false; // 从第一页重取, 不接在旧的后面
				if (tabIndex == 2) {
					currentTab = tab2;
					loadDatas();
				}
			}
			addTextViewByIdAndStr(R.id.coin_count_txt, App.getUserInfo()
					.optString("coin"));
			// Passes 200 on to whichever screen opened this one, so it also knows the coins
			// changed.
			setResult(200);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// taskDone checks isDestroyed before touching the tabs, so a late response never reaches
		// these nulls.
		currentTab = tab0 = tab1 = tab2 = null;
		System.gc();
	}

	/**
	 * Picks the row layout and fields from tabIndex at draw time, not from the data.
	 */
	private class RecordAdapter extends JsonArrayAdapter {
		public RecordAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so a recycled row built with the other layout
			// is never reused.
			convertView = mInflater
					.inflate(
							tabIndex == 2 ? R.layout.t4_exchange_record_cell
									: R.layout.t4_gift_cell, null);
			JSONObject item = (JSONObject) getItem(position);

			if (tabIndex == 2) {// 兑换记录
				TextView spNameTxt = ViewHolder.get(convertView,
						R.id.exchange_sp_name_txt);
				TextView coinTxt = ViewHolder.get(convertView,
						R.id.exchange_need_coin_txt);
				TextView codeTxt = ViewHolder.get(convertView,
						R.id.exchange_code_txt);
				TextView timeTxt = ViewHolder.get(convertView,
						R.id.exchange_time_txt);
				TextView contactTxt = ViewHolder.get(convertView,
						R.id.exchange_contact_txt);
				TextView addressTxt = ViewHolder.get(convertView,
						R.id.exchange_address_txt);
				TextView remarkTxt = ViewHolder.get(convertView,
						R.id.exchange_audit_rmark_txt);

				JSONObject commodity = item.optJSONObject("commodity");
				// A missing commodity becomes an empty object, so the opt calls below return their
				// defaults instead of failing.
				if (commodity == null)
					commodity = new JSONObject();

				spNameTxt.setText(String.format("兑换%s %d份",
						commodity.optString("name"), item.optInt("count")));
				// The cost shown is the unit price times the count: needCoin 50 and count 2 give
				// "-100 金".
				coinTxt
						.setText(String.format("-%s 金",
								commodity.optInt("needCoin")
										* item.optInt("count")));
				codeTxt.setText(String.format("交易号:%s", item.optString("code")));
				contactTxt.setText(String.format("收货人:%s",
						item.optString("contact")));
				addressTxt.setText(String.format("收货地址:%s",
						item.optString("address")));
				remarkTxt.setText(String.format("处理情况:%s",
						item.optString("remark")));
				timeTxt.setText(DateUtil
						.formatShowTime(item.optLong("createTs")));

			} else {// 金币赠送记录&充值记录
				TextView titleTxt = ViewHolder.get(convertView,
						R.id.gift_title_txt);
				TextView coinTxt = ViewHolder.get(convertView,
						R.id.gift_coins_txt);
				TextView codeTxt = ViewHolder.get(convertView,
						R.id.gift_code_txt);
				TextView timeTxt = ViewHolder.get(convertView,
						R.id.gift_time_txt);

				if (tabIndex == 0) {
					titleTxt.setText(item.optString("remark"));
					coinTxt.setText(String.format("-%s 金",
							item.optString("count")));
				} else if (tabIndex == 1) {
					// fromType 1 shows 微信; any other value shows 支付宝.
					titleTxt.setText(String.format("%s充值%d金", item
							.optInt("fromType") == 1 ? "微信" : "支付宝", item
							.optInt("count")));
					coinTxt.setText(String.format("+%s 金",
							item.optString("count")));
				}

				codeTxt.setText(String.format("交易号:%s", item.optString("code")));
				timeTxt.setText(DateUtil
						.formatShowTime(item.optLong("createTs")));
			}
			return convertView;
		}

	}
}
