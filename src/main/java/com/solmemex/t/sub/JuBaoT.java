/*
 * Report screen: the user picks one of five fixed reasons in a list and submits. The report type
 * comes from the JUBAO_TYPE extra and the target id from the "data" JSON. The selected index lives
 * in reason, which the row renderer reads to draw the filled or empty marker. A successful report
 * shows a toast and closes.
 */
package com.solmemex.t.sub;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.AppUtil;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import org.json.JSONObject;

/**
 * 举报: 选一个原因后提交 <br/>
 * JUBAO_TYPE: 10 用户 (UserT), 1 活动 (PinDT); data: 被举报的用户或活动
 */
public class JuBaoT extends BaseT {

	/**
	 * Both the row text and the submitted text; the server receives the string, not the index.
	 */
	private static final String[] REASONS = { "色情低俗", "广告骚扰", "欺诈骗钱", "言语辱骂", "其他" };

	@ViewInject(R.id.listview)
	private ListView mListView;

	private JSONObject data;

	/** 选中的原因, -1 未选 */
	private int reason = -1;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "举报");
		showViewById(R.id.navi_right_layout);
		addTextViewByIdAndStr(R.id.navi_right_txt, "提交");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_listview);
		initNaviHeadView();

		data = AppUtil.toJsonObject(getIntentString("data"));

		mListView.setAdapter(new ArrayAdapter<String>(INSTANCE, R.layout.jubao_cell, R.id.jubao_item_btn, REASONS) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base ArrayAdapter inflates jubao_cell and fills jubao_item_btn with the
				// reason text; only the left icon is changed here.
				TextView btn = (TextView) super.getView(position, convertView, parent);
				btn.setCompoundDrawablesWithIntrinsicBounds(position == reason ? R.drawable.btn_jubao_full
						: R.drawable.btn_jubao_empty, 0, 0, 0);
				return btn;
			}
		});
	}

	@OnItemClick(R.id.listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only one reason is kept; a new tap replaces the old one and the list is redrawn to move
		// the marker.
		reason = position;
		((ArrayAdapter<?>) mListView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onNaviRightClick(View v) {
		if (reason < 0) {
			toast("请选择举报原因");
		} else {
			doTask();
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// reason is at least 0 here, since submit refuses -1; tapping the third row sends "欺诈骗钱".
		return HttpService.report(getIntentInt("JUBAO_TYPE"), data.optInt("id"), REASONS[reason]);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			toast("举报成功");
			goBack();
		} else {
			toast(result.returnMsg);
		}
	}
}
