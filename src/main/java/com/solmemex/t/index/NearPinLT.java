/*
 * Lists nearby pins of the type given by the "type" intent extra, page by page, into a PinAdapter.
 * A pull refresh reloads page 0 and replaces the rows. Reaching the last row loads the next page
 * while haveMore is set and no request is running. The page counter moves forward in doTask and
 * moves back in taskDone when a request fails. Types 1 and 2 also offer a publish button, which
 * after login opens a screen whose result 200 is passed back and closes this list.
 */
package com.solmemex.t.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.widgets.pullrefresh.PullToRefreshBase;
import cc.widgets.pullrefresh.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;
import com.solmemex.t.adapter.PinAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearPinLT extends BaseT {

	@ViewInject(R.id.pull_to_refresh_listview)private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private PinAdapter mAdapter;
	private int page;
	/**
	 * taskRunning is set in fetchDatas (before the task starts) and in doTask, and cleared in
	 * taskDone, so the pull and scroll triggers never start a second overlapping request.
	 */
	private boolean loadMore, haveMore, taskRunning;
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		String title = "附近的拼";
		
		// Types 1 and 2 get their own title; any other value keeps the generic one.
		int type = getIntentInt("type");
		switch (type) {
		case 1:
			title = "附近的拼饭";
			break;
		case 2:
			title = "附近的拼更多";
			break;

		default:
			break;
		}
		addTextViewByIdAndStr(R.id.navi_title_txt, title);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t0_near_pin_list);
		
		initNaviHeadView();
		
		// Type 0 has no publishing screen, so its publish button is hidden.
		if (getIntentInt("type") == 0) {
			hideViewId(R.id.pin_want_publish_btn, true);
		}
		
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	// A refresh clears loadMore so that doTask restarts at page 0.
            	loadMore = false;
    			fetchDatas();
            }
        });

		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				if(haveMore && !taskRunning){
					loadMore = true;
	    			fetchDatas();
				}
			}
			
		});
		
		mListView = mRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mAdapter = new PinAdapter(this);
		mListView.setAdapter(mAdapter);
		
		// The first load runs with loadMore false, so it fetches page 0.
		doTask();
	}
	
	@OnClick({R.id.pin_want_publish_btn})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if(v.getId() == R.id.pin_want_publish_btn){
			switch (getIntentInt("type")) {
			case 1:
				openTNeedLogin(PinFanT.class);
				break;
			case 2:
				openTNeedLogin(PinOtherT.class);
				break;

			default:
				break;
			}
		}
	}
	
	private void openTNeedLogin(Class<? extends Activity> clazz){
		
		// Opens with request code 300 only once isLoginAndLogin succeeds; the result comes back in
		// onActivityResult.
		if(isLoginAndLogin())
			open(clazz, 300);
	}
	
	private void fetchDatas(){
		
		// A trigger while a request is running only stops the spinner.
		if(taskRunning){
			mRefreshListView.onRefreshComplete();
			return;
		}
		
		if(isNetOk()){
			taskRunning = true;
			executeWeb(0, null);
		}else{
			toast(NET_WORK_UNABLE);
			mRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		
		taskRunning = true;
		
		// For example, page 2 with loadMore and haveMore becomes 3, while a refresh sets page 0
		// whatever it was.
		if (!loadMore) page = 0;
		if (loadMore && haveMore) page++;
		
		return HttpService.getNearbyActivity(getIntentInt("type"), page);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		
		taskRunning = false;
		mRefreshListView.onRefreshComplete();

		// A failed load-more takes its page back, so the next load-more asks for it again.
		if ((null == result || !result.isSuccess()) && page > 0) page--;

		if (null == result) {
			toast(DEFAULT_HTTP_ERROR);
		} else {
			if (result.isSuccess()) {
				JSONObject payload = AppUtil.toJsonObject((String) result.payload);
				JSONArray resultList =payload.optJSONArray("resultList"); 
				
				// haveMore(payload) decides whether the last-row trigger may fetch again.
				haveMore= haveMore(payload);
				// Page 0 (a refresh) replaces the adapter's rows; later pages are appended.
				if(page == 0){
					mAdapter.fillNewData(resultList);
				}else{
					mAdapter.addDatas(resultList, false);
				}
				
			}else{
				toast(result.returnMsg);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A result of 200 from the publishing screen is forwarded with its intent, and this list
		// closes.
		if(resultCode == 200){
			setResult(200, intent);
			goBack();
		}
	}
}
