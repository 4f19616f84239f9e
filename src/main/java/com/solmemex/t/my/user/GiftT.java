/*
 * Shows the user's gift balances and two paged record lists, given and spent, in one
 * pull-to-refresh list under a two-tab header. tab0 and tab1 each keep their own page, rows and
 * flags, and rightTabMode picks which of them is currentTab. A tab is fetched once when first
 * shown, and later switches redraw its cached rows. Pulling reloads from page 0, and reaching the
 * last row appends the next page. The request flag, 0 or 1, carries the tab through doTask and
 * taskDone, so a reply lands in the tab that asked for it even if the user has switched since.
 */
package com.solmemex.t.my.user;

import android.app.Activity;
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
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.mode.TabMode;
import com.solmemex.t.BaseT;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的礼金 t4_gift
 *
 */
public class GiftT extends BaseT implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mRefreshListView;
	private RecordAdapter mAdapter;
	private TextView tab0Btn,tab1Btn;
	private View headerView;
	/**
	 * false selects the given-records tab (tab0) and true the spent-records tab (tab1).
	 */
	private boolean rightTabMode;
	private TabMode tab0,tab1,currentTab;
	/**
	 * Set in doTask and cleared in taskDone; while it is true, a pull only ends the refresh
	 * animation and end-of-list fetches are skipped.
	 */
	private boolean taskRunning;
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "我的礼金");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t4_gift);
		initNaviHeadView();
		tab0=new TabMode();
		tab1=new TabMode();
		addTextViewByIdAndStr(R.id.gift_count_txt, App.getUserInfo().optString("gift"));
		addTextViewByIdAndStr(R.id.no_gift_count_txt, App.getUserInfo().optString("actvityCoin"));
		
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setOnLastItemVisibleListener(this);
		ListView mListView=mRefreshListView.getRefreshableView();
		
		headerView=inflateView(R.layout.tab_left_right_header);
		tab0Btn=(TextView) headerView.findViewById(R.id.tab_0_btn);
		tab1Btn=(TextView) headerView.findViewById(R.id.tab_1_btn);
		tab0Btn.setText("赠送记录");
		tab1Btn.setText("消费记录");
		tab0Btn.setOnClickListener(this);
		tab1Btn.setOnClickListener(this);
		
		mListView.addHeaderView(headerView);
		mListView.addFooterView(inflateView(R.layout.days_30_record_hint_txt));
		mAdapter = new RecordAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);
		// This first tabChange selects tab0 and starts its first fetch.
		tabChange();
	}
	@Override
	public void onClick(View v) {
		// A tap on the tab already selected does nothing, so it causes no reload.
		if(v.getId()==R.id.tab_0_btn){
			if(rightTabMode){
				rightTabMode=false;
				tabChange();
			}
		}else if(v.getId()==R.id.tab_1_btn){
			if(!rightTabMode){
				rightTabMode=true;
				tabChange();
			}
		}
	}
	private void tabChange(){
		ColorStateList black=AppUtil.getColorStateList(R.color.black);
		ColorStateList green=AppUtil.getColorStateList(R.color.green);
		tab0Btn.setTextColor(rightTabMode?black:green);
		tab1Btn.setTextColor(rightTabMode?green:black);
		currentTab=rightTabMode?tab1:tab0;
		loadDatas();
	}
	private void loadDatas(){
		// taskDone clears firstFetch on any reply, failed ones included, so after that the tab
		// only redraws its cached datas until the user pulls.
		if(currentTab.firstFetch)
			doTask(rightTabMode?1:0);
		else
			mAdapter.fillNewData(currentTab.datas);
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(!taskRunning)//请求进行中不改它, 否则结果按错的方式放
			currentTab.loadMore=false;
		fetchDatas();
	}
	@Override
	public void onLastItemVisible() {
		// Appending needs haveMore from the last reply and no request in flight.
		if(currentTab.haveMore && !taskRunning){
			currentTab.loadMore=true;
			fetchDatas();
		}
	}
	private void fetchDatas(){
		if(taskRunning)
			mRefreshListView.onRefreshComplete();//正在刷新
		else if(isNetOk())
			executeWeb(rightTabMode?1:0, null);
		else{
			toast(NET_WORK_UNABLE);
			mRefreshListView.onRefreshComplete();//完成刷新 刷新图标消失 但列表没有更新
		}
	}
	
	/**
	 * Example: tab0 has page 0 loaded and haveMore is true. Reaching the end sets loadMore, so
	 * page becomes 1 and getGiftObtainRecord(1) is requested. A pull clears loadMore and sends
	 * page 0 again.
	 */
	public HttpResult doTask(int flag, Object... params) throws Exception {
		taskRunning=true;
		TabMode tab=flag==1?tab1:tab0;//flag 为发请求时的标签: 0 赠送, 1 消费
		if(!tab.loadMore){
			tab.page=0;
		}
		if(tab.loadMore && tab.haveMore){
			tab.page++;
		}
		return flag==1?HttpService.getGiftSpendRecord(tab.page):HttpService.getGiftObtainRecord(tab.page);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if(isDestroyed())//请求在路上时已离开界面, 各标签已清空
			return;
		taskRunning=false;
		mRefreshListView.onRefreshComplete();
		TabMode tab=flag==1?tab1:tab0;//结果放回发请求的标签, 不是现在显示的
		// firstFetch is cleared before the result is checked, so a null or failed reply also ends
		// the tab's first fetch.
		tab.firstFetch=false;
		if (result == null)
			toast(DEFAULT_HTTP_ERROR);
		else if (result.isSuccess()) {
			JSONObject payload=AppUtil.toJsonObject((String) result.payload);
			tab.haveMore=haveMore(payload);
			JSONArray resultList=payload.optJSONArray("resultList");
			// A fresh load replaces the tab's rows. A load-more appends each entry of resultList,
			// and a missing list appends nothing.
			if(!tab.loadMore)
				tab.datas=resultList;
			else{
				for(int i=0;resultList!=null && i<resultList.length();i++){
					tab.datas.put(resultList.optJSONObject(i));
				}
			}
			if(rightTabMode)
				tab1=currentTab;
			else
				tab0=currentTab;
			// Only the visible tab is redrawn. A reply for the other tab is cached and appears
			// when the user switches to it.
			if(tab==currentTab)
				loadDatas();
		} else {
			toast(result.returnMsg);
		}
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// The tabs are nulled after the screen is gone, which is why taskDone returns on
		// isDestroyed before it touches them.
		currentTab=null;
		tab0=null;
		tab1=null;
		System.gc();
	}
	private class RecordAdapter extends JsonArrayAdapter {
		public RecordAdapter(Activity context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.t4_gift_cell, null);
			TextView titleTxt=ViewHolder.get(convertView, R.id.gift_title_txt),
					coinTxt=ViewHolder.get(convertView, R.id.gift_coins_txt),
					codeTxt=ViewHolder.get(convertView, R.id.gift_code_txt),
					timeTxt=ViewHolder.get(convertView, R.id.gift_time_txt);
			
			JSONObject each=(JSONObject) getItem(position);
			
			titleTxt.setText(each.optString("remark"));
			// The sign follows the tab selected when the row is drawn. A count of 50 shows as -50
			// 金币 in the spent tab and as 50 金币 in the given tab.
			coinTxt.setText(String.format("%s%s 金币",rightTabMode?"-":"",each.optString("count")));
			codeTxt.setText(String.format("交易号:%s",each.optString("code")));
			// createTs is read as a long and formatted by DateUtil.formatShowTime.
			timeTxt.setText(DateUtil.formatShowTime(each.optLong("createTs")));				
			return convertView;
		}
	}
}
