/*
 * Lists restaurants from the DianPing business search, with three dropdown filters (region,
 * cuisine, sort), a search field and page-by-page loading. Tapping a filter tab toggles
 * currentFilter, recolors the tabs, and shows or dismisses one shared RestaurantPicker fed from
 * local filter lists. The picker reports a choice through callBack, which only updates that tab's
 * text and tag. A new query runs on pull-down or the search button, and doTask turns the tab
 * texts, sort object and search text into request arguments. Picking a restaurant, here or on the
 * detail screen, ends this screen with result 200 and the restaurant JSON under data.
 */
package com.solmemex.t.index;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.ALog;
import cc.util.AppUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;
import cc.widgets.pullrefresh.PullToRefreshBase;
import cc.widgets.pullrefresh.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.DianPingService;
import com.solmemex.t.BaseT;
import com.solmemex.t.dialog.RestaurantPicker;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表餐厅
 */
public class RestaurantLT extends BaseT implements RestaurantPicker.CallBackListener {
    /**
     * Names the open dropdown; it is also handed to the picker and comes back in callBack.
     */
    public enum FilterEnum {
        REGION, FOOD, SORT
    }

    /**
     * Null when no dropdown is open; onClick sets it, and updateFilterModeUI, pickerShow and
     * callBack read it.
     */
    private FilterEnum currentFilter;

    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mRefreshListView;

    @ViewInject(R.id.restaurant_region_txt)
    private TextView regionTxt;
    @ViewInject(R.id.restaurant_food_category_txt)
    private TextView foodTxt;
    @ViewInject(R.id.restaurant_sort_txt)
    private TextView sortTxt;
    @ViewInject(R.id.search_et)
    private EditText searchEt;

    private RestaurantAdapter mAdapter;
    private RestaurantPicker picker;
    /**
     * Option lists for the three dropdowns. initFilterDatas loads them from doTask, so they stay
     * null until the first request has started, and onDestroy drops them.
     */
    private JSONArray foodCurrentCity, foodCategory, foodSort;
    /**
     * Sort option parsed from the picker's result; doTask reads its id.
     */
    private JSONObject sort;

    /**
     * Zero-based page index; the request sends page + 1, so index 0 asks for the first page.
     */
    private int page;
    private boolean loadMore, haveMore, taskRunning;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        this.showViewById(R.id.navi_right_layout);
        addTextViewByIdAndStr(R.id.navi_title_txt, "餐厅列表");
        addTextViewByIdAndStr(R.id.navi_right_txt, "搜索");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t0_restaurant_list);

        initNaviHeadView();
        // Runs before any tab is tapped, so all three tabs start black with down arrows.
        updateFilterModeUI();

        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore = false;
                fetchDatas(false);
            }
        });

        mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (haveMore && !taskRunning) {
                    loadMore = true;
                    fetchDatas(false);
                }
            }
        });

        ListView mListView = mRefreshListView.getRefreshableView();
        mAdapter = new RestaurantAdapter(INSTANCE);
        mListView.setAdapter(mAdapter);

        // Only the first load and the search button pass true, which hands a progress text to
        // executeWeb; pull-down and load-more pass false.
        fetchDatas(true);
    }

    private void fetchDatas(boolean showMsg) {
        if (taskRunning) {
            mRefreshListView.onRefreshComplete();
        } else {
            if (isNetOk()) {
                // Set here too, before the task starts, so a second trigger in the meantime is
                // refused.
                taskRunning = true;
                executeWeb(0, showMsg ? DEFAULT_TASK_TEXT : null);
            } else {
                toast(NET_WORK_UNABLE);
                mRefreshListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onNaviRightClick(View v) {
        super.onNaviRightClick(v);

        // Filter choices only take effect on a new query: the search button restarts from page 0
        // with the current tabs and search text.
        loadMore = false;
        fetchDatas(true);
    }

    @Override
    @OnClick({ R.id.restaurant_region_txt, R.id.restaurant_food_category_txt,
        R.id.restaurant_sort_txt })
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.restaurant_region_txt:
                // Tapping the open tab again sets the filter to null, which closes the dropdown;
                // tapping another tab switches to it.
                currentFilter = currentFilter == FilterEnum.REGION ? null : FilterEnum.REGION;
                updateFilterModeUI();
                showFilterPicker();
                break;

            case R.id.restaurant_food_category_txt:
                currentFilter = currentFilter == FilterEnum.FOOD ? null : FilterEnum.FOOD;
                updateFilterModeUI();
                showFilterPicker();
                break;

            case R.id.restaurant_sort_txt:
                currentFilter = currentFilter == FilterEnum.SORT ? null : FilterEnum.SORT;
                updateFilterModeUI();
                showFilterPicker();
                break;

            default:
                break;
        }
    }

    private void showFilterPicker() {
        // The picker is created on the first tap. After that, a null filter dismisses it and any
        // other filter shows it again with that filter's data.
        if (picker != null) {
            if (currentFilter == null) {
                picker.dismiss();
            } else {
                pickerShow();
            }
        } else {
            picker = new RestaurantPicker(INSTANCE, this);
            pickerShow();
        }
    }

    private void pickerShow() {
        JSONArray datas = null;
        String tag = "", childTag = "";

        if (currentFilter != null) {
            if (currentFilter == FilterEnum.REGION) {
                // tag is the last raw result that callBack stored on the tab, and childTag is the
                // tab's shown text; both go to the picker to mark the current choice.
                tag = (String) regionTxt.getTag();
                childTag = regionTxt.getText().toString();

                datas = foodCurrentCity;
            } else if (currentFilter == FilterEnum.FOOD) {
                tag = (String) foodTxt.getTag();
                childTag = foodTxt.getText().toString();

                datas = foodCategory;
            } else if (currentFilter == FilterEnum.SORT) {
                tag = (String) sortTxt.getTag();
                childTag = sortTxt.getText().toString();

                datas = foodSort;

            }
        }

        LinearLayout parent = (LinearLayout) findViewById(R.id.restaurant_menu_layout);
        // The dropdown is anchored under the filter bar.
        picker.showAsDropDown(parent);
        picker.setup(currentFilter, datas, tag, childTag);
    }

    @Override
    public void callBack(FilterEnum filter, String result, String childResult) {
        String showTxt;
        // A blank childResult falls back to result for the shown text. The raw result is stored as
        // the tab's tag for pickerShow.
        if (StringUtils.isNotBlank(childResult)) {
            showTxt = childResult;
        } else {
            showTxt = result;
        }

        if (currentFilter == FilterEnum.REGION) {
            regionTxt.setText(showTxt);
            regionTxt.setTag(result);
        } else if (currentFilter == FilterEnum.FOOD) {
            foodTxt.setText(showTxt);
            foodTxt.setTag(result);
        } else if (currentFilter == FilterEnum.SORT) {
            // For sort, result is a JSON string: its value field is shown and the parsed object is
            // kept in sort for doTask.
            sort = AppUtil.toJsonObject(result);
            sortTxt.setText(sort.optString("value"));
            sortTxt.setTag(result);
        }
    }

    /**
     * Resets all three tabs to black with a down arrow, then marks only the open one green with an
     * up arrow; a null filter leaves all three black.
     */
    private void updateFilterModeUI() {
        ColorStateList black = AppUtil.getColorStateList(R.color.black);
        ColorStateList green = AppUtil.getColorStateList(R.color.green);

        regionTxt.setTextColor(black);
        regionTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.arrow_down_black, 0);
        foodTxt.setTextColor(black);
        foodTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.arrow_down_black, 0);
        sortTxt.setTextColor(black);
        sortTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.arrow_down_black, 0);

        if (currentFilter == FilterEnum.REGION) {
            regionTxt.setTextColor(green);
            regionTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_up_green,
                    0);
        }

        if (currentFilter == FilterEnum.FOOD) {
            foodTxt.setTextColor(green);
            foodTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_up_green,
                    0);
        }

        if (currentFilter == FilterEnum.SORT) {
            sortTxt.setTextColor(green);
            sortTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_up_green,
                    0);
        }
    }

    private void initFilterDatas() {
        // Each list is built only while it is still null, so later doTask calls reuse it.
        if (foodCurrentCity == null) {
            JSONArray citys = AppUtil.toJsonArray(AppUtil
                    .readRawDatas(R.raw.food_citys));

            for (int i = 0; citys != null && i < citys.length(); i++) {
                JSONObject each = citys.optJSONObject(i);

                // Takes the districts of the entry whose city_name equals App.gCity. If no city
                // matches, the list stays null and the next call tries again.
                if (StringUtils.equals(App.gCity, each.optString("city_name"))) {
                    JSONArray districts = each.optJSONArray("districts");

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("district_name", "全部商圈");
                        obj.put("neighborhoods", new JSONArray());
                    } catch (JSONException e) {
                        ALog.e(e);
                    }

                    // The catch-all entry goes in front of the real districts.
                    foodCurrentCity = new JSONArray().put(obj);
                    for (int j = 0; j < districts.length(); j++) {
                        foodCurrentCity.put(districts.opt(j));
                    }
                    break;
                }
            }
        }

        // Built the same way as the region list, with a catch-all entry that has no subcategories.
        if (foodCategory == null) {
            JSONArray categories = AppUtil.toJsonArray(AppUtil.readRawDatas(R.raw.food_category));

            JSONObject obj = new JSONObject();
            try {
                obj.put("category_name", "全部菜系");
                obj.put("subcategories", new JSONArray());
            } catch (JSONException e) {
                ALog.e(e);
            }
            // In front of the real cuisines as well.
            foodCategory = new JSONArray().put(obj);
            for (int i = 0; i < categories.length(); i++) {
                foodCategory.put(categories.opt(i));
            }
        }

        if (foodSort == null) {
            // The sort list is used just as read from the raw resource.
            foodSort = AppUtil.toJsonArray(AppUtil.readRawDatas(R.raw.food_sort));
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        // Loading the lists here means they are ready for the picker once the first request has
        // started.
        initFilterDatas();

        taskRunning = true;

        if (!loadMore) {
            page = 0;
        }

        // Example: a refresh sets page to 0 and sends page 1; a load-more then makes page 1 and
        // sends 2.
        if (loadMore && haveMore) {
            page++;
        }

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("page", page + 1);

        // Only ids above zero are sent; a missing or zero id adds no sort argument.
        if (sort != null && sort.optInt("id") > 0) {
            args.put("sort", sort.optInt("id"));
        }

        // Searches within a 5000 radius of App.getLocation() instead of by city and region when
        // the catch-all region label is shown or the sort id is 7. Otherwise the shown region text
        // is sent together with App.gCity.
        if (StringUtils.equals("全部商圈", tvTxt(regionTxt)) || (sort != null && sort.optInt("id") == 7)) {
            args.put("latitude", App.getLocation().getLatitude());
            args.put("longitude", App.getLocation().getLongitude());
            args.put("radius", 5000);
        } else {
            args.put("city", App.gCity);
            args.put("region", tvTxt(regionTxt));
        }

        // The catch-all cuisine label is never sent as a category; a fixed category string is sent
        // in its place.
        if (!StringUtils.equals("全部菜系", tvTxt(foodTxt))) {
            args.put("category", tvTxt(foodTxt));
        } else {
            args.put("category", "美食");
        }

        // A keyword is sent only when the search field is not empty.
        if (!etIsNull(searchEt)) {
            args.put("keyword", etTxt(searchEt));
        }

        return DianPingService.request("v1/business/find_businesses", args);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        taskRunning = false;
        mRefreshListView.onRefreshComplete();

        // A failed load-more takes its page back, so the next load-more asks for it again.
        if ((result == null || !result.isSuccess()) && page > 0) {
            page--;
        }

        if (result == null) {
            this.toast(DEFAULT_HTTP_ERROR);
        } else if (result.isSuccess()) {
            JSONObject obj = AppUtil.toJsonObject((String) result.payload);
            // A full page of 20 means more may follow. A count of 13 stops load-more, while
            // exactly 20 allows one more request even if that one comes back empty.
            haveMore = obj.optInt("count") == 20;
            JSONArray datas = obj.optJSONArray("businesses");

            // Page 0 replaces the rows, and later pages are appended.
            if (page == 0) {
                mAdapter.fillNewData(datas);
            } else {
                mAdapter.addDatas(datas, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cached filter state; initFilterDatas builds the lists again the next time
        // this screen loads data.
        currentFilter = null;
        foodCurrentCity = null;
        foodCategory = null;
        foodSort = null;
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 300 is the detail screen opened from a row. When it returns 200, its intent
        // is passed on unchanged as this screen's result and the screen closes.
        if (requestCode == 300 && resultCode == 200) {
            setResult(200, intent);
            goBack();
        }
    }

    private class RestaurantAdapter extends JsonArrayAdapter implements View.OnClickListener {
        /**
         * Loading, empty-URL and failed photos all show the same default food image, drawn with
         * rounded corners and cached in memory and on disk.
         */
        private DisplayImageOptions opts = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_food)
                .showImageForEmptyUri(R.drawable.default_food)
                .showImageOnFail(R.drawable.default_food)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        public RestaurantAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.t0_restaurant_cell, null);
            }

            ImageView imageView = ViewHolder.get(convertView, R.id.restaurant_img);
            TextView titleTxt = ViewHolder.get(convertView, R.id.restaurant_title_txt);
            TextView avgPriceTxt = ViewHolder.get(convertView, R.id.restaurant_price_txt);
            TextView distanceTxt = ViewHolder
                    .get(convertView, R.id.restaurant_distance_txt);
            TextView addressTxt = ViewHolder.get(convertView, R.id.restaurant_address_txt);
            TextView categoryTxt = ViewHolder.get(convertView, R.id.restaurant_type_txt);
            TextView selectBtn = ViewHolder.get(convertView, R.id.restaurant_select_txt);
            JSONObject each = (JSONObject) this.getItem(position);

            imageLoader.displayImage(each.optString("photo_url"), imageView, opts);
            // Removes one fixed piece of text from the business name when it appears; other names
            // are shown unchanged.
            titleTxt.setText(each.optString("name").replace("(这是一条测试商户数据，仅用于测试开发，开发完成后请申请正式数据...)", ""));
            avgPriceTxt.setText(String.format("%s元", each.optString("avg_price")));

            double lat = each.optDouble("latitude"), lng = each.optDouble("longitude");
            double currentLat = App.getLocation().getLatitude(), currentLng = App.getLocation()
                    .getLongitude();
            // A zero coordinate on either side counts as unknown, so the distance is left blank
            // rather than measured from or to 0,0.
            if (lat != 0 && lng != 0 && currentLat != 0 && currentLng != 0) {
                double distance = AppUtil.getDistance(currentLat, currentLng, lat, lng);
                displayDistance(distanceTxt, (int) distance);
            } else {
                distanceTxt.setText("");
            }

            JSONArray regions = each.optJSONArray("regions");
            StringBuffer addressSb = new StringBuffer();
            // Joined with commas and the trailing comma removed, so ["A","B"] becomes "A,B"; a
            // missing array gives empty text.
            for (int i = 0; regions != null && i < regions.length(); i++) {
                addressSb.append(regions.optString(i)).append(",");
            }
            addressTxt.setText(StringUtils.removeEnd(addressSb.toString(), ","));

            JSONArray categories = each.optJSONArray("categories");
            StringBuffer categorySb = new StringBuffer();
            // Same joining as the regions above.
            for (int i = 0; categories != null && i < categories.length(); i++) {
                categorySb.append(categories.optString(i)).append(",");
            }
            categoryTxt.setText(StringUtils.removeEnd(categorySb.toString(), ","));

            // The select button returns this row at once through onClick below, while tapping
            // anywhere else on the row opens the detail screen with request code 300.
            selectBtn.setOnClickListener(this);
            selectBtn.setTag(each);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(RestaurantDT.class, 300, "data", each);
                }
            });

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Takes the row stored as tag in getView and returns it as a JSON string under data
            // with result 200.
            JSONObject each = (JSONObject) v.getTag();

            setResult(200, new Intent().putExtra("data", each.toString()));
            goBack();
        }
    }

}
