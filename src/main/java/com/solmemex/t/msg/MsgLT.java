/*
 * Notification list whose items live in the app-wide App.gPushMsgs array, which the adapter reads
 * directly. The flag picks both the request in doTask and the handling in taskDone: 0 marks all as
 * read and reloads, 1 deletes the selected item, 2 deletes all, and 3 fetches the detail behind an
 * item. seletedData carries the item being acted on from the click to doTask and on to taskDone.
 * Deletions update App.gPushMsgs in place instead of reloading the list.
 */
package com.solmemex.t.msg;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.util.ViewHolder;
import cc.widgets.swipe.SwipeLayout;
import cc.widgets.swipe.adapters.BaseSwipeAdapter;
import cc.widgets.xlistview.XListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;
import com.solmemex.t.index.PinDT;
import com.solmemex.t.sub.UserT;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgLT extends BaseT implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.xlistview)
	private XListView mXListview;

	private MsgAdpater mAdapter;

	/**
	 * Set by the swipe menu or a row tap. Flags 1 and 3 read it in both doTask and taskDone, so it
	 * must be set before those run. Deletions clear it afterwards.
	 */
	private JSONObject seletedData;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "通知");
		showViewById(R.id.navi_right_layout);
		addTextViewByIdAndStr(R.id.navi_right_txt, "删除");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_swipe_xlistview);
		initNaviHeadView();

		mXListview.setPullRefreshEnable(true);
		mXListview.setPullLoadEnable(false);
		mXListview.setXListViewListener(this);

		mAdapter = new MsgAdpater(this);
		mXListview.setAdapter(mAdapter);
		mXListview.setOnItemClickListener(this);
		
		// The result code is set up front, so returning from this screen always reports 200 to the
		// caller.
		setResult(200);

		onRefresh();
	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		alertWithCancel("确定要删除全部消息吗？", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doTask(2);
			}
		});
	}

	@Override
	protected void pushMsgChange(JSONObject obj) {
		super.pushMsgChange(obj);
	}

	@Override
	public void onRefresh() {
		executeWeb(0, null);
	}

	@Override
	public void onLoadMore() {
		// Load-more is disabled at setup, so this only stops the footer if it is ever triggered.
		mXListview.stopLoadMore();
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		HttpResult result = null;
		// Flag 1 deletes one item by id, flag 2 deletes all, flag 3 looks up a detail, and any
		// other flag reloads the list.
		if (1 == flag) {
			result = HttpService.deleteMsg(seletedData.optInt("id"));
		} else if (2 == flag) {
			result = HttpService.deleteAllMsg();
		} else if (3 == flag) {
			int type = seletedData.optInt("type");
			int refId = seletedData.optInt("refId");
			// Types 1 and 2 refer to an activity and type 5 to a user. Any other type leaves
			// result null, which taskDone drops quietly for flag 3.
			if (1 == type || 2 == type) {
				result = HttpService.getActivityDetail(refId, false);
			} else if (5 == type) {
				result = HttpService.getUserInfo(refId);
			}
		} else {
			// lastTime 0 asks for the list from the start. readAllMsg runs first and its result is
			// not used.
			long lastTime = 0;
			HttpService.readAllMsg();
			result = HttpService.getMsg(lastTime);
		}

		return result;
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);

		// A missing detail result returns with no toast and leaves the refresh indicator
		// untouched.
		if (result == null && 3 == flag) {
			return;
		}

		mXListview.stopRefresh();
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else {
			if (result.isSuccess()) {
				if (1 == flag) {
					// Rebuilds the array without the deleted id. For example, ids [4,7,9] with 7
					// deleted give [4,9].
					JSONArray newDatas = new JSONArray();
					for (int i = 0; App.gPushMsgs != null && i < App.gPushMsgs.length(); i++) {
						JSONObject each = App.gPushMsgs.optJSONObject(i);
						if (seletedData.optInt("id") != each.optInt("id")) {
							newDatas.put(each);
						}
					}
					App.gPushMsgs = newDatas;

					seletedData = null;
					mAdapter.notifyDataSetChanged();
				} else if (2 == flag) {
					App.gPushMsgs = null;

					seletedData = null;
					mAdapter.notifyDataSetChanged();
				} else if (3 == flag) {
					// Type 5 opens UserT. Activity types open PinDT. Either way the parsed payload
					// is passed as "data".
					open(5 == seletedData.optInt("type") ? UserT.class : PinDT.class, "data",
							AppUtil.toJsonObject((String) result.payload));
				} else {
					App.gPushMsgs = AppUtil.toJsonArray((String) result.payload);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				toast(result.returnMsg);
			}
		}
	}

	private class MsgAdpater extends BaseSwipeAdapter {

		private Context mContext;

		public MsgAdpater(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			// A null array counts as empty, which is how delete-all clears the list.
			return App.gPushMsgs != null ? App.gPushMsgs.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			return App.gPushMsgs != null ? App.gPushMsgs.optJSONObject(position) : 0;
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
			final View v = LayoutInflater.from(mContext).inflate(R.layout.t1_msg_header, parent, false);
			v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View menu) {
					// 删除: 行会被复用, 位置取点击时的
					seletedData = (JSONObject) getItem((Integer) menu.getTag());
					((SwipeLayout) v.findViewById(R.id.swipe)).close();
					// A single delete runs at once, with no confirmation dialog, unlike
					// delete-all.
					doTask(1);
				}
			});
			return v;
		}

		@Override
		public void fillValues(int position, View convertView) {
			TextView timeTxt = ViewHolder.get(convertView, R.id.msg_time_txt);
			TextView contentTxt = ViewHolder.get(convertView, R.id.msg_content_txt);
			// The menu's tag is refreshed on every bind, so its listener resolves the row's
			// current position.
			ViewHolder.get(convertView, R.id.ll_menu).setTag(position);

			JSONObject each = (JSONObject) getItem(position);
			if (each != null) {
				timeTxt.setText(DateUtil.formatShowTime(each.optLong("createTs")));
				contentTxt.setText(each.optString("content"));
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is one ahead of the adapter index, so a tap at position 1 reads item
		// 0.
		seletedData = (JSONObject) mAdapter.getItem(position - 1);
		int type = seletedData.optInt("type");
		// Only types 1, 2 and 5 have a detail to open. A refId of 0 means there is no target, so
		// no request is sent.
		if ((1 == type || 2 == type || 5 == type) && seletedData.optInt("refId") != 0) {
			doTask(3);
		}
	}
}
