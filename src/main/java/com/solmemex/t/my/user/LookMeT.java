/*
 * Shows the users who looked at the current user, fetched page by page and grouped under pinned
 * day headers. The first load and a pull-down refresh clear loadMore, so doTask asks for page 0.
 * Reaching the last row while haveMore is set asks for the next page instead. mTaskIsRunning keeps
 * a second request from going out while one is running. taskDone either replaces datas (page 0) or
 * appends to it, then parseDatas rebuilds titles and results, the shared state that UserAdapter
 * reads for every header and row.
 */
package com.solmemex.t.my.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.ALog;
import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.util.ViewHolder;
import cc.widgets.CircleImageView;
import cc.widgets.pullrefresh.PullToRefreshBase;
import cc.widgets.pullrefresh.PullToRefreshSectionListView;
import cc.widgets.sectionlist.PinnedHeaderListView;
import cc.widgets.sectionlist.SectionedBaseAdapter;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 谁看过我
 */
public class LookMeT extends BaseT {
    @ViewInject(R.id.pull_to_refresh_section_listview)
    private PullToRefreshSectionListView mSectionListView;

    /**
     * Rows of each section keyed by section title. Rebuilt from datas by parseDatas and read by
     * UserAdapter.
     */
    private Map<String, JSONArray> results = new HashMap<String, JSONArray>();
    /**
     * Section titles in the order their day first appears in datas. A title's index in this list
     * is the adapter's section number.
     */
    private List<String> titles = new ArrayList<String>();

    /**
     * Zero-based page last requested. A refresh resets it, a load-more raises it, and a failed
     * load-more lowers it again.
     */
    private int page;
    private boolean loadMore;
    /**
     * Set from each successful response. It decides whether reaching the last row starts a
     * load-more.
     */
    private boolean haveMore;

    /**
     * All records loaded so far across pages, in response order. parseDatas groups this whole
     * array again after every load.
     */
    private JSONArray datas;
    private UserAdapter mAdapter;


    /**
     * Set in doTask and cleared in taskDone. While it is true, loadData only ends the refresh
     * animation instead of sending another request.
     */
    private boolean mTaskIsRunning;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "谁看过我");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signle_pull_to_refresh_section_listview);
        initNaviHeadView();

        mSectionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<PinnedHeaderListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<PinnedHeaderListView> refreshView) {
                loadMore = false;
                loadData();
            }
        });
        mSectionListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // With haveMore false, scrolling to the end fetches nothing.
                if (haveMore) {
                    loadMore = true;
                    loadData();
                }
            }
        });

        PinnedHeaderListView mListView = mSectionListView.getRefreshableView();
        mAdapter = new UserAdapter(this);
        mListView.setAdapter(mAdapter);
        loadData();
    }

    private void loadData() {
        // A request is already running, so this only closes the pull indicator and lets that
        // request finish.
        if (mTaskIsRunning) {
            stop();
        } else if (isNetOk()) {
            executeWeb(0, null);
        } else {
            // Without network the indicator is still closed, so the list doesn't stay in the
            // refreshing state.
            toast(NET_WORK_UNABLE);
            stop();
        }
    }


    private void stop() {
        mSectionListView.onRefreshComplete();
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        mTaskIsRunning = true;
        // Example: with page at 2, a refresh sets it to 0, while a load-more with haveMore true
        // asks for page 3.
        if (!loadMore) {
            page = 0;
        }

        if (loadMore && haveMore) {
            page++;
        }

        return HttpService.getLookUsers(page);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        // Left while the request was on its way: onDestroy has already dropped results and titles.
        if (isDestroyed()) {
            return;
        }
        mTaskIsRunning = false;
        // The indicator is closed for every outcome, before success or failure is examined.
        stop();
        // A failed load-more gives back the page it raised, so the next one asks for it again.
        if ((result == null || !result.isSuccess()) && page > 0) {
            page--;
        }
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
        } else if (result.isSuccess()) {
            JSONObject payload = AppUtil.toJsonObject((String) result.payload);
            haveMore = haveMore(payload);
            JSONArray resultList = payload.optJSONArray("resultList");
            // Page 0 replaces everything loaded before. Later pages add their records to the end,
            // so the day sections keep growing across pages.
            if (page == 0) {
                datas = resultList;
            } else {
                for (int i = 0; resultList != null && i < resultList.length(); i++) {
                    datas.put(resultList.optJSONObject(i));
                }
            }

            parseDatas();

            // After a successful load, the cached user's "vist" value is written back as 0 and the
            // activity result is set to 200.
            try {
                JSONObject user = App.getUserInfo();
                user.put("vist", 0);
                App.setUserInfo(user.toString());
                setResult(200);
            } catch (Exception e) {
                // A failure here is only logged, because the list has already been rebuilt.
                ALog.e(e);
            }
        } else {
            toast(result.returnMsg);
        }
    }

    /**
     * Groups datas into day sections. Records of one day share that day's section even when they
     * are not adjacent in datas. Today's and yesterday's dates are titled "今天" and "昨天" instead
     * of the date.
     */
    private void parseDatas() {
        // Today and yesterday go through the same formatter as the records, so plain string
        // equality picks the special titles.
        Calendar cal = Calendar.getInstance();
        String today = DateUtil.formatZhDate(cal.getTimeInMillis());
        cal.add(Calendar.DATE, -1);
        String yesterday = DateUtil.formatZhDate(cal.getTimeInMillis());

        String currentYMD = "";
        JSONArray container = null;
        results.clear();
        titles.clear();
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject each = datas.optJSONObject(i);
            JSONObject user = each.optJSONObject("relationUser");
            String ymd = DateUtil.formatZhDate(each.optLong("createTs"));
            // A record from the same day as the record before it goes straight into the current
            // section, with no title lookup.
            if (StringUtils.equals(ymd, currentYMD)) {
                container.put(user);
            } else {
                currentYMD = ymd;
                container = new JSONArray();
                String title = ymd;
                if (StringUtils.equals(today, ymd)) {
                    title = "今天";
                }
                if (StringUtils.equals(yesterday, ymd)) {
                    title = "昨天";
                }
                // Keeps titles free of duplicates when the same day comes again; its records then go
                // into that day's existing section.
                if (!titles.contains(title)) {
                    titles.add(title);
                    results.put(title, container);
                }
                // Example: days D1, D1, D2, D1 give titles [D1, D2]. The fourth record finds D1
                // already listed and is added to D1's array, which then holds three users.
                container = results.get(title);
                container.put(user);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // UserAdapter dereferences both fields, so it must not be asked for rows after this point.
        results = null;
        titles = null;
        System.gc();
    }

    /**
     * Maps section numbers to titles, and rows to entries of the matching results array.
     */
    private class UserAdapter extends SectionedBaseAdapter<JSONObject> {

        private LayoutInflater mInflater;

        public UserAdapter(Context context) {
            super(context);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public JSONObject getItem(int section, int position) {
            // The section number indexes titles, and that title keys results. A missing array
            // gives a null item, which getItemView draws as a placeholder row.
            JSONArray datas = results.get(titles.get(section));
            return datas == null ? null : datas.optJSONObject(position);
        }

        @Override
        public long getItemId(int section, int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getSectionCount() {
            return titles.size();
        }

        @Override
        public int getCountForSection(int section) {
            JSONArray datas = results.get(titles.get(section));
            return datas == null ? 0 : datas.length();
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and ViewHolder.get looks up the children on whichever
            // view is in hand.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.user_cell, null);
            }
            CircleImageView avatarImg = ViewHolder.get(convertView, R.id.user_avatar_img);
            ImageView sexImg = ViewHolder.get(convertView, R.id.user_sex_img);
            TextView nameTxt = ViewHolder.get(convertView, R.id.user_name_txt);
            TextView signtrueTxt = ViewHolder.get(convertView, R.id.user_desc_txt);
            TextView distanceTxt = ViewHolder.get(convertView, R.id.user_distance_txt);


            final JSONObject each = getItem(section, position);
            if (each != null) {
                avatarImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        open2User(each);
                    }
                });
                display(avatarImg, each.optString("avatar"), R.drawable.avatar_default);
                // A sex of 1 picks the boy icon. Any other value, including a missing one that
                // optInt reads as 0, picks the girl icon.
                sexImg.setImageResource(1 == each.optInt("sex") ? R.drawable.index_cell_boy : R.drawable.index_cell_girl);
                nameTxt.setText(each.optString("nickname"));
                signtrueTxt.setText(each.optString("signature"));
                displayDistance(distanceTxt, each.optInt("distance"));
            } else {
                // A null item shows the demo avatar and empty name and description.
                avatarImg.setImageResource(R.drawable.demo_avatar);
                nameTxt.setText("");
                signtrueTxt.setText("");
            }

            return convertView;
        }

        @Override
        public ViewGroup getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.signle_txt_selection_header, null);
            }
            TextView titleTxt = ViewHolder.get(convertView, R.id.title_txt);
            titleTxt.setText(titles.get(section));
            return (ViewGroup) convertView;
        }
    }

}
