/*
 * Shows a paged list of nearby users, lets the user tick several of them, and sends all ticked
 * users a chosen number of likes in one request. Pull-to-refresh and reaching the last row both go
 * through fetchDatas, which starts flag 0 unless a fetch is already running. doTask picks the page
 * for flag 0 and sends the like request for REQ_ZAN. taskDone then either replaces or extends the
 * adapter's rows, or clears the selection after a successful send. The selected ids live in
 * selectedIds, which both the click handler and the row renderer read, so every change to it is
 * followed by notifyDataSetChanged.
 */
package com.solmemex.t;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;
import cc.widgets.CircleImageView;
import cc.widgets.pullrefresh.PullToRefreshBase;
import cc.widgets.pullrefresh.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.dialog.UserZanDialog;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近的人: 选中几个人送赞
 */
public class T2T extends TabT implements UserZanDialog.ZanListener {
	private static final int REQ_ZAN = 1;

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mRefreshListView;
	private UserAdapter mAdapter;
	/** 选中的用户 id */
	private Set<Integer> selectedIds = new LinkedHashSet<Integer>();
	private int page;
	/**
	 * taskRunning stops a second list fetch while one is running; fetchedOnce limits the
	 * full-screen progress bar to the first load; haveMore is read from each list response.
	 */
	private boolean loadMore, haveMore, taskRunning, fetchedOnce;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "附近的人");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t2_index_good_friend);
		initNaviHeadView();

		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull always reloads from the first page, even when more pages are left.
				loadMore = false;
				fetchDatas();
			}
		});
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Paging starts only when the last response reported more rows and no list fetch
				// is in flight, so scrolling to the end many times asks once.
				if (haveMore && !taskRunning) {
					loadMore = true;
					fetchDatas();
				}
			}
		});

		ListView listView = mRefreshListView.getRefreshableView();
		mAdapter = new UserAdapter(INSTANCE);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点一下选中, 再点取消
				int userId = ((JSONObject) mAdapter.getItem(position)).optInt("id");
				// Set.remove returns false when the id was not selected, so one call both removes
				// a selected id and detects an unselected one to add.
				if (!selectedIds.remove(userId)) {
					selectedIds.add(userId);
				}
				mAdapter.notifyDataSetChanged();
			}
		});

		fetchDatas();
	}

	private void fetchDatas() {
		if (taskRunning) {
			// A fetch is already running, so only the pull animation is stopped; the running fetch
			// will fill the list.
			mRefreshListView.onRefreshComplete();
		} else {
			if (!fetchedOnce) {
				showViewById(R.id.t2_progress_bar);
			}
			taskRunning = true;
			// The cast passes a null varargs array rather than an array holding one null.
			executeWeb(0, (Object[]) null);
		}
	}

	@OnClick(R.id.user_send_zan_btn)
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.user_send_zan_btn) {
			if (selectedIds.isEmpty()) {
				toast("请选择送赞的人");
			} else {
				// The dialog calls sendZanCallBack with the chosen count.
				new UserZanDialog(INSTANCE, this).show();
			}
		}
	}

	@Override
	public void sendZanCallBack(int zanCount) {
		// doTask expects the like count as params[0].
		executeWeb(REQ_ZAN, DEFAULT_TASK_TEXT, zanCount);
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		if (REQ_ZAN == flag) {
			// Every selected id goes out in a single request.
			return HttpService.sendZan(StringUtils.join(selectedIds, ","), (Integer) params[0]);
		}
		// Page advances only on a load-more with pages left, otherwise resets; for example loads
		// of 0 then 1 then a pull give pages 0, 1, 0.
		page = loadMore && haveMore ? page + 1 : 0;
		return HttpService.getNearUsers(page);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		// Like requests leave the list's loading state alone, since they never set taskRunning.
		if (REQ_ZAN != flag) {
			taskRunning = false;
			fetchedOnce = true;
			mRefreshListView.onRefreshComplete();
			hideViewId(R.id.t2_progress_bar, true);
		}

		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			if (REQ_ZAN == flag) {
				toast("送赞成功");
				selectedIds.clear();
				mAdapter.notifyDataSetChanged();
			} else {
				JSONObject payload = AppUtil.toJsonObject((String) result.payload);
				JSONArray datas = payload.optJSONArray("resultList");
				haveMore = haveMore(payload);
				// A load-more appends to the rows already shown; any other list load replaces
				// them.
				if (loadMore) {
					mAdapter.addDatas(datas, false);
				} else {
					mAdapter.fillNewData(datas);
				}
			}
		} else {
			toast(result.returnMsg);
		}
	}

	private class UserAdapter extends JsonArrayAdapter {

		public UserAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.user_select_cell, null);
			}
			CircleImageView avatarImg = ViewHolder.get(convertView, R.id.user_avatar_img);
			ImageView sexImg = ViewHolder.get(convertView, R.id.user_sex_img);
			TextView nameTxt = ViewHolder.get(convertView, R.id.user_name_txt);
			TextView distanceTxt = ViewHolder.get(convertView, R.id.user_distance_txt);
			TextView descTxt = ViewHolder.get(convertView, R.id.user_desc_txt);
			ImageView selectImg = ViewHolder.get(convertView, R.id.user_select_img);

			JSONObject each = (JSONObject) getItem(position);
			display(avatarImg, each.optString("avatar"), R.drawable.avatar_default);
			// Only sex 1 gets the boy icon; 0, 2 or a missing field all show the girl icon.
			sexImg.setImageResource(1 == each.optInt("sex") ? R.drawable.index_cell_boy : R.drawable.index_cell_girl);
			nameTxt.setText(each.optString("nickname"));
			displayDistance(distanceTxt, each.optInt("distance"));
			descTxt.setText(each.optString("signature"));
			// The tick reflects selectedIds, so a recycled row is redrawn correctly after each
			// toggle or after the selection is cleared.
			selectImg.setImageResource(selectedIds.contains(each.optInt("id")) ? R.drawable.check_full
					: R.drawable.check_empty);
			return convertView;
		}
	}
}
