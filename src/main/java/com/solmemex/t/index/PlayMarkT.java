/*
 * Shows a map zoomed on the current location above a pull-to-refresh list of check-ins, fetched
 * page by page through HttpService.getNearCheckIn. Pulling down clears loadMore and asks for page
 * 0 again, and reaching the last row asks for the next page while the last response reported more.
 * fetchDatas refuses a new request while one is running, and doTask picks the page number.
 * taskDone clears the running flag, steps back a failed page and fills the adapter. A check-in
 * created on the add screen comes back through onActivityResult and goes to the top of the list.
 */
package com.solmemex.t.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;
import cc.widgets.CircleImageView;
import cc.widgets.pullrefresh.PullToRefreshBase;
import cc.widgets.pullrefresh.PullToRefreshListView;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.my.user.LoginT;
import com.solmemex.t.sub.MapT;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近签到拼友
 */
public class PlayMarkT extends MapT {
    /**
     * Refresh and load-more both feed this list. The page of a response picks whether it replaces
     * the rows (page 0) or is appended to them.
     */
    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mRefreshListView;
    private CheckInAdpater mAdapter;
    private ListView mListView;
    /**
     * Zero-based index of the page last requested; doTask sets it and taskDone steps it back when
     * that request fails.
     */
    private int page;
    /**
     * haveMore comes from the last response. taskRunning (set before the task starts) blocks overlapping
     * requests. firstFetch turns true after the first response, whatever its outcome.
     */
    private boolean loadMore, haveMore, taskRunning, firstFetch;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();

        addTextViewByIdAndStr(R.id.navi_title_txt, "到此一游");
    }

    @Override
    @OnClick({ R.id.play_mark_add_btn })
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.play_mark_add_btn) {
            // Logged-in users go to the add screen with request code 300, which onActivityResult
            // matches; anyone else is sent to login instead.
            if (this.isLogin()) {
                open(PlayMarkAddT.class, 300);
            } else {
                open(LoginT.class);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.t0_play_mark);

        initNaviHeadView();
        initMapView();

        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always starts again from page 0.
                loadMore = false;
                fetchDatas();
            }
        });

        mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Also requires that the last response reported more rows, so no request is made
                // once the end is reached.
                if (haveMore && !taskRunning) {
                    loadMore = true;
                    fetchDatas();
                }
            }
        });

        mListView = mRefreshListView.getRefreshableView();
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        View view = inflateView(R.layout.signle_txt_selection_header);
        TextView titleTxt = (TextView) view.findViewById(R.id.title_txt);
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTxt.setText("到过这里签到的拼友");

        mListView.addHeaderView(view);

        mAdapter = new CheckInAdpater(INSTANCE);
        mListView.setAdapter(mAdapter);

        // First load: loadMore is still false, so page 0 is requested, and the progress bar shows
        // because firstFetch is still false.
        fetchDatas();
    }

    private void initMapView() {
        mMapView = (MapView) findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();

        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
        mBaiduMap.setMapStatus(msu);

        mBaiduMap.setBuildingsEnabled(false);
        mBaiduMap.setMyLocationEnabled(true);
        App.getInstance().startBaiduLocation();

        locationChanged();
    }

    private void fetchDatas() {
        // When a request is already running, or the network is down, the pull-to-refresh spinner
        // is stopped at once so it does not stay open with no request behind it.
        if (taskRunning) {
            mRefreshListView.onRefreshComplete();
        } else {
            if (isNetOk()) {
                if (!firstFetch) {
                    this.showViewById(R.id.progress_bar);
                }
                taskRunning = true;
                this.executeWeb(0, null);
            } else {
                toast(NET_WORK_UNABLE);
                mRefreshListView.onRefreshComplete();
            }
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        taskRunning = true;

        if (!loadMore) {
            page = 0;
        }

        // Example: after a refresh page is 0, a load-more with haveMore true makes it 1, and the
        // next makes it 2; any refresh sets it back to 0.
        if (loadMore && haveMore) {
            page++;
        }

        return HttpService.getNearCheckIn(page);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        taskRunning = false;
        firstFetch = true;
        mRefreshListView.onRefreshComplete();
        this.hideViewId(R.id.progress_bar, true);

        // A failed load-more takes its page back, so the next load-more asks for it again.
        if ((result == null || !result.isSuccess()) && page > 0) {
            page--;
        }

        // A null result means no response came back, and a failed one shows the server's own
        // message.
        if (result == null) {
            this.toast(DEFAULT_HTTP_ERROR);
        } else if (result.isSuccess()) {
            JSONObject obj = AppUtil.toJsonObject((String) result.payload);

            JSONArray datas = obj.optJSONArray("resultList");
            // Kept for the last-item listener, which reads it before any load-more.
            this.haveMore = haveMore(obj);

            // Replace the rows on refresh (page 0), append them on load-more.
            if (page == 0) {
                mAdapter.fillNewData(datas);
            } else {
                mAdapter.addDatas(datas, false);
            }
        } else {
            toast(result.returnMsg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Result code 200 from the add screen carries the new check-in as a JSON string under
        // data; it is put first in the list without a refetch.
        if (requestCode == 300 && resultCode == 200) {
            JSONObject data = AppUtil.toJsonObject(intent.getStringExtra("data"));
            mAdapter.addFirstData(data);
        }
    }

    private class CheckInAdpater extends JsonArrayAdapter implements View.OnClickListener {

        public CheckInAdpater(Activity context) {
            super(context);
        }

        /**
         * Reuses the user cell layout. The distance field shows the check-in time formatted from
         * createTs, the description field shows the words over several lines, and the sex icon is
         * hidden. The row's user object is stored as the avatar's tag so that the one shared
         * onClick can open that user.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.user_cell, null);
            }

            CircleImageView avatarImg = ViewHolder.get(convertView,
                    R.id.user_avatar_img);
            TextView usernameTxt = ViewHolder.get(convertView, R.id.user_name_txt);
            TextView checkInTimeTxt = ViewHolder.get(convertView, R.id.user_distance_txt);
            TextView wordsTxt = ViewHolder.get(convertView, R.id.user_desc_txt);
            ViewHolder.get(convertView, R.id.user_sex_img).setVisibility(View.GONE);

            wordsTxt.setSingleLine(false);

            JSONObject each = (JSONObject) this.getItem(position);
            JSONObject user = each.optJSONObject("user");

            display(avatarImg, user.optString("avatar"), R.drawable.avatar_default);

            usernameTxt.setText(user.optString("nickname"));
            wordsTxt.setText(each.optString("words"));
            checkInTimeTxt.setText(DateUtil.showDetailTime(each.optLong("createTs")));

            avatarImg.setOnClickListener(this);
            avatarImg.setTag(user);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Reads back the user stored as tag in getView.
            JSONObject user = (JSONObject) v.getTag();
            open2User(user);
        }
    }
}
