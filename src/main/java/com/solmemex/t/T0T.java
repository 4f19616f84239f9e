/*
 * Lists nearby activities of every type (type 0) page by page. Pull-to-refresh goes back to page 0
 * and replaces the list. Reaching the last item loads the next page and appends it, but only when
 * the last response reported more rows and no fetch is running. The listeners, doTask and taskDone
 * share page, loadMore, haveMore and taskRunning, and check taskRunning before starting another
 * fetch.
 */
package com.solmemex.t;

import android.os.Bundle;
import android.widget.ListView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.widgets.pullrefresh.PullToRefreshBase;
import cc.widgets.pullrefresh.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.adapter.PinAllAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页: 附近所有的拼, 下拉刷新, 滚到底加载下一页
 */
public class T0T extends TabT {

	@ViewInject(R.id.pull_to_refresh_listview) private PullToRefreshListView mRefreshListView;
	private PinAllAdapter mAdapter;
	private int page;
	private boolean loadMore, haveMore, taskRunning;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		hideViewId(R.id.navi_left_layout, false);
		addTextViewByIdAndStr(R.id.navi_title_txt, "附近的拼");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_pull_to_refresh_listview);
		initNaviHeadView();

		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore = false;
				fetchDatas();
			}
		});
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 上一页说还有时才加载下一页
				if (haveMore && !taskRunning) {
					loadMore = true;
					fetchDatas();
				}
			}
		});

		ListView listView = mRefreshListView.getRefreshableView();
		listView.setDivider(null);
		mAdapter = new PinAllAdapter(this);
		listView.setAdapter(mAdapter);

		fetchDatas();
	}

	private void fetchDatas() {
		// A refresh during a running fetch only stops the spinner; the pull is not queued.
		if (taskRunning) {
			mRefreshListView.onRefreshComplete();
			return;
		}
		if (isNetOk()) {
			executeWeb(0, null);
		} else {
			toast(NET_WORK_UNABLE);
			mRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// taskRunning is set here rather than in fetchDatas, so it turns true only once the task
		// body runs.
		taskRunning = true;
		if (!loadMore) page = 0;
		// The page advances only for a load-more while haveMore holds. Example: after pages 0 and
		// 1, a load-more sends page 2, while a refresh sends 0.
		if (loadMore && haveMore) page++;
		return HttpService.getNearbyActivity(0, page);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		// taskRunning is cleared before the result is checked, so a later scroll can fetch again
		// even after a failure.
		taskRunning = false;
		mRefreshListView.onRefreshComplete();
		if (null == result) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			// The payload is parsed as a JSON object holding resultList. The inherited haveMore
			// reads from it whether the next load-more may run.
			JSONObject payload = AppUtil.toJsonObject((String) result.payload);
			JSONArray resultList = payload.optJSONArray("resultList");
			haveMore = haveMore(payload);
			// 刷新替换, 加载更多追加
			if (!loadMore)
				mAdapter.fillNewData(resultList);
			else
				mAdapter.addDatas(resultList, false);
		} else {
			toast(result.returnMsg);
		}
	}
}
