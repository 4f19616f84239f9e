/*
 * Shows a screen with two tabs of paged lists, each tab's state held in a TabMode on App. Choosing
 * a tab recolors the buttons and either shows its cached datas or, on first use, fetches page 0.
 * Pull-to-refresh reloads from page 0, and reaching the last item loads the next page while
 * haveMore is set. fetchDatas records the tab in fetchTab and calls executeWeb with flag 0 or 1;
 * doTask moves the page and calls HttpService, and taskDone merges the result into that tab and
 * redraws. taskRunning stops a second fetch from starting while one is in flight.
 */
package com.solmemex.t;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.widgets.pullrefresh.PullToRefreshBase;
import cc.widgets.pullrefresh.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.mode.TabMode;
import com.solmemex.t.adapter.PinAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class T3T_bak extends TabT {

	@ViewInject(R.id.pull_to_refresh_listview) private PullToRefreshListView mRefreshListView;
	@ViewInject(R.id.tab_0_btn) private TextView tab0Btn;
	@ViewInject(R.id.tab_1_btn) private TextView tab1Btn;

	/**
	 * False selects tab 0 (App.t3Tab0, getMyActivity); true selects tab 1 (App.t3Tab1,
	 * getMyJoinActivity).
	 */
	private boolean tabRightMode;
	/**
	 * Set in doTask and cleared in taskDone. While it is set, refresh requests end at once and
	 * last-item loads are ignored.
	 */
	private boolean taskRunning;
	private ListView mListView;
	private PinAdapter mAdapter;
	
	private TabMode currentTab;
	/** The tab whose fetch is in flight; the fetch's flag is 1 for the right tab. */
	private TabMode fetchTab;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		this.hideViewId(R.id.navi_left_layout, false);
		this.addTextViewByIdAndStr(R.id.navi_title_txt, "拼单");
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.t3);
		this.initNaviHeadView();

		// Creating missing tab states here means currentTab never points at null after tabChange.
		if(App.t3Tab0==null)
			App.t3Tab0 = new TabMode();
		if(App.t3Tab1==null)
			App.t3Tab1 = new TabMode();

		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				T3T_bak.this.hideViewId(R.id.t3_progress_bar, true);
				currentTab.loadMore = false;
				fetchDatas();
			}
		});
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if(!currentTab.haveMore || taskRunning) return;
				currentTab.loadMore = true;
				fetchDatas();
			}
		});
		mListView = mRefreshListView.getRefreshableView();
		mListView.setBackground(null);
		mListView.setDivider(null);

		mAdapter = new PinAdapter(this);
		mAdapter.setT3Mode(true);
		mListView.setAdapter(mAdapter);

		// Starts on the left tab, since tabRightMode starts false.
		tabChange();
	}

	@Override
	@OnClick({R.id.tab_0_btn,R.id.tab_1_btn})
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tab_0_btn) {
			// Tapping the tab that is already selected does nothing, so it causes no refetch.
			if(tabRightMode) {
				tabRightMode = false;
				tabChange();
			}
		} else if (v.getId() == R.id.tab_1_btn) {
			if(!tabRightMode) {
				tabRightMode = true;
				tabChange();
			}
		}
	}

	private void tabChange() {
		ColorStateList black = AppUtil.getColorStateList(R.color.black);
		ColorStateList green = AppUtil.getColorStateList(R.color.green);
		tab0Btn.setTextColor(tabRightMode?black:green);
		tab1Btn.setTextColor(tabRightMode?green:black);
		currentTab = tabRightMode?App.t3Tab1:App.t3Tab0;
		loadDatas();
	}

	private void loadDatas() {
		// Only a tab that has never been fetched goes to the network here. Afterwards, switching
		// tabs reuses its datas.
		if(currentTab.firstFetch) {
			showViewById(R.id.t3_progress_bar);
			fetchDatas();
		} else {
			mAdapter.fillNewData(currentTab.datas);
		}
	}

	private void fetchDatas() {
		// Completing the refresh view keeps the pull spinner from staying open while another fetch
		// is still running.
		if(taskRunning) {
			mRefreshListView.onRefreshComplete();
			return;
		}
		if(isNetOk()){
			// fetchTab pins the target tab, so the result goes to the tab that asked for it even
			// if the user switches tabs meanwhile.
			fetchTab = currentTab;
			executeWeb(tabRightMode?1:0, null);
		} else {
			toast(NET_WORK_UNABLE);
			mRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Page rules: a refresh resets to page 0, and a load-more with haveMore moves forward one
		// page. For example, a tab on page 2 asks for page 3.
		taskRunning = true;
		if(!fetchTab.loadMore)
			fetchTab.page = 0;
		if(fetchTab.loadMore && fetchTab.haveMore)
			fetchTab.page++;
		return flag == 1 ?
				HttpService.getMyJoinActivity(fetchTab.page):
				HttpService.getMyActivity(fetchTab.page);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		taskRunning = false;
		fetchTab.firstFetch = false;
		hideViewId(R.id.t3_progress_bar, true);
		mRefreshListView.onRefreshComplete();
		// A failed load-more gives its page back, so the next one asks for it again.
		if((result == null || !result.isSuccess()) && fetchTab.loadMore && fetchTab.haveMore)
			fetchTab.page--;
		if(result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if(result.isSuccess()) {
			JSONObject payload = AppUtil.toJsonObject((String)result.payload);
			JSONArray resultList = payload.optJSONArray("resultList");
			fetchTab.haveMore = haveMore(payload);
			// A refresh replaces the list. A load-more appends each item of resultList to the
			// existing datas, and a null resultList adds nothing.
			if(!fetchTab.loadMore) {
				fetchTab.datas = resultList;
			} else {
				for(int i=0;resultList!=null&&i<resultList.length();i++) {
					fetchTab.datas.put(resultList.optJSONObject(i));
				}
			}
			if(flag == 1)
				App.t3Tab1 = fetchTab;
			else App.t3Tab0 = fetchTab;
			// loadDatas works on currentTab, so it redraws whichever tab is showing now. By then
			// fetchTab.firstFetch is already false.
			loadDatas();
		} else {
			toast(result.returnMsg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 400 is the detail screen opened from PinAdapter. Result 200 refetches the tab
		// that shows from page 0.
		if (resultCode == 200 && 400 == requestCode) {
			currentTab.loadMore = false;
			fetchDatas();
		}
	}
}
