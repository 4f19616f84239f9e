/*
 * Lists exchangeable commodities and lets the user redeem one with coins. Tapping a row stores it
 * in selectedData, which both the adapter's check mark and the selection panel read. The panel
 * shows the item's code, a quantity kept at 1 or more and the total coins needed. Confirm checks
 * the selection, the cached coin balance and the three contact fields in that order, then runs
 * task flag 1, which calls coinExchange; any other flag reloads the list from getCommodity. A
 * successful exchange updates the cached balance and the item's stock, clears the selection and
 * sets the activity result to 200.
 */
package com.solmemex.t.my.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;
import cc.widgets.pullrefresh.PullToRefreshBase;
import cc.widgets.pullrefresh.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兑换商城
 */
public class MallT extends BaseT {
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mRefreshListView;


	/**
	 * Commodity list from the last successful list load. The exchange path builds the adapter's
	 * new rows from it.
	 */
	private JSONArray datas;

	private MallAdapter mAdapter;

	/**
	 * Commodity the user tapped, or none. It drives the panel, the totals and the check marks.
	 */
	private JSONObject selectedData;

	/**
	 * Shows the quantity and is read back for the total and the exchange request, so it must
	 * always hold an integer.
	 */
	@ViewInject(R.id.mall_buy_count_txt)
	private TextView countTxt;

	@ViewInject(R.id.mall_telphone_et)
	private EditText telphoneEt;
	@ViewInject(R.id.mall_contact_et)
	private EditText contactEt;
	@ViewInject(R.id.mall_address_et)
	private EditText addressEt;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "兑换商城");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t4_mall);
		initNaviHeadView();
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				executeWeb(0, null);
			}
		});

		ListView mListView = mRefreshListView.getRefreshableView();
		// A blank header row, 50 pixels high, sits above the commodities.
		View headerView = new View(INSTANCE);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 50));
		mListView.addHeaderView(headerView);
		mAdapter = new MallAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);
		// Nothing is selected yet, so this hides the selection panel before the list loads.
		handlerSelectedData();
		doTask();
	}


	@Override
	@OnClick({R.id.mall_confirm_btn, R.id.mall_cancel_btn, R.id.mall_count_left_txt, R.id.mall_count_right_txt})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.mall_count_left_txt:
				// The count never drops below 1: from "1", subtracting gives 0, which is clamped
				// back to 1.
				int count = Integer.parseInt(countTxt.getText().toString()) - 1;
				updateInfo(count <= 0 ? 1 : count);
				break;
			case R.id.mall_count_right_txt:
				updateInfo(Integer.parseInt(countTxt.getText().toString()) + 1);
				break;
			case R.id.mall_cancel_btn:
				// Dropping the selection redraws the rows without a check mark and hides the
				// panel.
				selectedData = null;
				mAdapter.notifyDataSetChanged();
				handlerSelectedData();
				break;
			case R.id.mall_confirm_btn:
				if (AppUtil.isNull(selectedData)) {
					toast("请选择商品");
				} else if (App.getUserInfo().optInt("coin") < getTotalMoneyNeed()) {
					toast("您的金币不足");
				} else if (etIsNull(contactEt)) {
					toast("请输入收货人姓名");
				} else if (etIsNull(telphoneEt)) {
					toast("请输入收货人手机好吗");
				} else if (etIsNull(addressEt)) {
					toast("请输入收货地址");
				} else {
					doTask(1);
				}

				break;
			default:
				break;
		}
	}


	private void handlerSelectedData() {
		if (AppUtil.isNull(selectedData)) {
			hideViewId(R.id.mall_selected_data_info_layout, false);
		} else {
			showViewById(R.id.mall_selected_data_info_layout);
			addTextViewByIdAndStr(R.id.mall_sp_code_txt, selectedData.optString("code"));
			// Picking an item always resets the quantity to 1.
			updateInfo(1);
		}
	}

	private void updateInfo(int count) {
		// The count is written first because getTotalMoneyNeed reads it back from countTxt.
		countTxt.setText(String.valueOf(count));
		addTextViewByIdAndStr(R.id.mall_sp_need_coin_txt, String.format("%s金", getTotalMoneyNeed()));
	}


	private int getTotalMoneyNeed() {
		int total;
		if (AppUtil.isNull(selectedData)) {
			total = 0;
		} else {
			int needCoin = selectedData.optInt("needCoin");
			int count = Integer.parseInt(countTxt.getText().toString());
			total = needCoin * count;
		}
		return total;
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Flag 1 sends the selected id, the shown quantity and the three entered contact fields.
		// Every other flag fetches the commodity list.
		return 1 == flag ? HttpService.coinExchange(selectedData.optInt("id"), Integer.parseInt(tvTxt(countTxt)), etTxt(contactEt), etTxt(telphoneEt),
				etTxt(addressEt)) : HttpService.getCommodity();
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);

		// The refresh indicator is closed after either task.
		mRefreshListView.onRefreshComplete();

		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			if (1 == flag) {
				JSONObject payload = AppUtil.toJsonObject((String) result.payload);
				JSONObject user = App.getUserInfo();
				try {
					// The server's remaining coins and remaining stock replace the cached values.
					user.put("coin", payload.optInt("userCoin"));
					App.setUserInfo(user.toString());
					selectedData.put("count", payload.optInt("commodityCount"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				JSONArray newDatas = new JSONArray();
				for (int i = 0; datas != null && i < datas.length(); i++) {
					JSONObject each = datas.optJSONObject(i);
					// Rows are copied as they are, except the exchanged item: it is replaced by
					// selectedData only while its new stock is above 0, and with stock 0 the old
					// row object stays.
					if (selectedData.optInt("id") != each.optInt("id") || selectedData.optInt("count") <= 0) {
						newDatas.put(each);
					} else {
						newDatas.put(selectedData);
					}
				}
				mAdapter.fillNewData(newDatas);

				// Clearing the selection hides the panel again.
				selectedData = null;
				handlerSelectedData();

				setResult(200);
				toast("兑换已成功，到兑换记录中查询兑换进度");
			} else {
				// A list load replaces datas entirely.
				datas = AppUtil.toJsonArray((String) result.payload);
				mAdapter.fillNewData(datas);
			}
		} else {
			toast(result.returnMsg);
		}
	}

	private class MallAdapter extends JsonArrayAdapter {

		public MallAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.t4_mall_cell, null);
			}
			ImageView imageView = ViewHolder.get(convertView, R.id.mall_imageview);
			TextView nameTxt = ViewHolder.get(convertView, R.id.mall_name_txt);
			TextView needCoinTxt = ViewHolder.get(convertView, R.id.mall_need_coin_txt);
			TextView countTxt = ViewHolder.get(convertView, R.id.mall_count_txt);
			ImageView checkImg = ViewHolder.get(convertView, R.id.mall_check_img);

			final JSONObject each = (JSONObject) getItem(position);

			display(imageView, each.optString("imagePath"));
			nameTxt.setText(each.optString("name"));
			needCoinTxt.setText(String.format("%d金币", each.optInt("needCoin")));
			countTxt.setText(String.format("当前剩余%d个", each.optInt("count")));

			// A row is checked when its id equals the selected item's id.
			boolean checked = !AppUtil.isNull(selectedData) && selectedData.optInt("id") == each.optInt("id");
			checkImg.setVisibility(checked ? View.VISIBLE : View.GONE);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Selecting redraws all rows so only this item shows a check, then fills the
					// panel with a count of 1.
					selectedData = each;
					notifyDataSetChanged();
					handlerSelectedData();
				}
			});

			return convertView;
		}
	}

}
