/*
 * Shows the logged-in user's cars in a two-column pull-to-refresh grid and lets the user add, edit
 * or delete a car, or make one the default. Network work runs through the doTask/taskDone pair
 * keyed by flag: 1 sets the default car, 2 deletes, and any other flag loads the list.
 * selectedData holds the car whose cell button was tapped and must be set before flags 1 or 2 run.
 * datas is the local copy of the list; deletions and results returned from AddCarT are merged into
 * it without reloading. updateUIWhenDetaChange then switches the empty-state image and the add
 * button's text to match datas.
 */
package com.solmemex.t.my.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.ALog;
import cc.util.AppUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;
import cc.widgets.pullrefresh.PullToRefreshBase;
import cc.widgets.pullrefresh.PullToRefreshGridView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarsT extends BaseT implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.pull_to_refresh_gridview)
    private PullToRefreshGridView mRefreshGridView;
    private CarAdapter mAdapter;
    /**
     * Car JSON taken from the tag of the tapped cell button in CarAdapter.onClick; read by doTask
     * and taskDone for flags 1 and 2, and cleared only after one of them succeeds.
     */
    private JSONObject selectedData;
    /**
     * Last list received from the server, null before the first successful load; edited in place
     * after delete, add and edit so the grid stays current without a reload.
     */
    private JSONArray datas;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "我的车库");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t4_my_cars);
        initNaviHeadView();
        // A pull gesture reloads the list with flag 0; taskDone ends the refresh animation for
        // that flag.
        mRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
                    public void onRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        executeWeb(0, null);
                    }
                });
        mAdapter = new CarAdapter(INSTANCE);
        GridView mGridView = mRefreshGridView.getRefreshableView();
        mGridView.setNumColumns(2);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // Runs before any data has arrived, so the empty-state image and the first add-button text
        // show while datas is still null.
        updateUIWhenDetaChange();
        doTask();
    }

    private void updateUIWhenDetaChange() {
        // The empty branch is chosen by AppUtil.isNull on datas; the add button's text differs
        // between the two branches.
        if (AppUtil.isNull(datas)) {
            showViewById(R.id.my_car_no_img);
            addTextViewByIdAndStr(R.id.my_car_add_btn, "添加");
        } else {
            hideViewId(R.id.my_car_no_img, true);
            addTextViewByIdAndStr(R.id.my_car_add_btn, "继续添加");
        }
    }

    @OnClick({ R.id.my_car_add_btn })
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.my_car_add_btn) {
            // Request code 300 ties this to onActivityResult; no "data" extra is passed, so the
            // result comes back in add mode.
            open(AddCarT.class, 300);
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        // Flag 1 sets and flag 2 deletes the car in selectedData by its "id"; every other flag
        // fetches the cars of the logged-in user.
        if (1 == flag) {
            return HttpService.setDefaultCar(selectedData.optInt("id"));
        } else if (2 == flag) {
            return HttpService.deleteCar(selectedData.optInt("id"));
        } else
            return HttpService.getMyCars(App.getLoginUserId());
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        if (flag == 0) {
            // Stops the pull-to-refresh animation whatever the outcome, so a failed load does not
            // leave it spinning.
            mRefreshGridView.onRefreshComplete();
            if (result == null)
                toast(DEFAULT_HTTP_ERROR);
            else if (result.isSuccess()) {
                // The payload is a JSON array string that replaces datas wholesale before the
                // adapter and empty view are refreshed.
                datas = AppUtil.toJsonArray((String) result.payload);
                mAdapter.fillNewData(datas);
                updateUIWhenDetaChange();
            } else {
                toast(result.returnMsg);
            }
        } else {
            if (result == null)
                toast(DEFAULT_HTTP_ERROR);
            else if (result.isSuccess()) {
                if (flag == 1) {
                    // Writing defaultCarId into the cached user info is what getView compares
                    // against, so notifyDataSetChanged then relabels every cell.
                    JSONObject user = App.getUserInfo();
                    try {
                        user.put("defaultCarId", selectedData.optInt("id"));
                        App.setUserInfo(user.toString());
                    }catch (JSONException e){
                        ALog.e(e);
                    }
                    mAdapter.notifyDataSetChanged();
                    toast("设置成功");
                } else if (flag == 2) {
                    // Rebuilds the list without the deleted car; for ids [5, 7, 9] with car 7
                    // selected the result is [5, 9].
                    JSONArray newDatas = new JSONArray();
                    for (int i = 0; datas!=null && i < datas.length(); i++) {
                        JSONObject each = datas.optJSONObject(i);
                        // With no selectedData, no id is excluded and every car is kept.
                        if (selectedData == null || selectedData.optInt("id")  != each.optInt("id")) {
                            newDatas.put(each);
                        }
                    }
                    datas = newDatas;
                    mAdapter.fillNewData(newDatas);
                    updateUIWhenDetaChange();
                    toast("删除成功");
                }
                // Cleared only on success; after a failed request the same car stays selected.
                selectedData = null;
            } else {
                toast(result.returnMsg);
            }
        }
    }

    /**
     * Binds each grid cell and also serves as the click listener for every cell's default and
     * delete buttons.
     */
    private class CarAdapter extends JsonArrayAdapter implements
            View.OnClickListener {
        public CarAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.t4_my_cars_cell, null);
            LinearLayout carLayout = ViewHolder.get(convertView,
                    R.id.car_layout);
            // Fresh FrameLayout params on every bind give the car layout full width and equal left
            // and right margins of common_5.
            FrameLayout.LayoutParams paras = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelSize(
                    R.dimen.common_5);
            paras.leftMargin = margin;
            paras.rightMargin = margin;
            carLayout.setLayoutParams(paras);
            ImageView brandImg = ViewHolder.get(convertView,
                    R.id.car_brand_img);
            ImageView checkImg = ViewHolder.get(convertView,
                    R.id.car_check_img);
            TextView carInfoTxt = ViewHolder.get(convertView,
                    R.id.car_info_txt);
            TextView defaultBtn = ViewHolder.get(convertView,
                    R.id.car_set_default_txt);
            TextView deleteBtn = ViewHolder.get(convertView,
                    R.id.car_delete_txt);
            JSONObject each = (JSONObject) getItem(position);
            int status = each.optInt("status");
            // Status 1 shows the checked icon, status 2 sets resource 0 so no icon shows, and any
            // other status shows the unchecked icon.
            checkImg.setImageResource(1 == status ? R.drawable.car_check : 2 == status ? 0 : R.drawable.car_check_no);
            display(brandImg , each.optString("brandIcon"));
            carInfoTxt.setText(String.format("%s %s %s",
                    each.optString("plateNo"), each.optString("brand"),
                    each.optString("model")));
            // A car counts as default when its id equals defaultCarId in the cached user info,
            // which taskDone updates after flag 1.
            boolean defaultCar = App.getUserInfo().optInt("defaultCarId") == each.optInt("id");
            defaultBtn.setText(defaultCar ? "默认" : "设为默认");
            defaultBtn.setTextColor(defaultCar ? AppUtil
                    .getColorStateList(R.color.green) : AppUtil
                    .getColorStateList(R.color.black));
            defaultBtn.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
            // Both buttons carry the cell's car JSON so onClick can tell which car was tapped,
            // since one listener serves all cells.
            defaultBtn.setTag(each);
            deleteBtn.setTag(each);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // selectedData is set before either branch, so even a tap that ends in a toast or does
            // nothing replaces the selection.
            selectedData = (JSONObject) v.getTag();
            if (v.getId() == R.id.car_set_default_txt) {
                boolean defaultCar = App.getUserInfo().optInt("defaultCarId") == selectedData.optInt("id");
                // Tapping the current default does nothing; any other car must have status 1
                // before the confirm dialog is offered.
                if (!defaultCar) {
                    if(selectedData.optInt("status") != 1){
                        toast("未审核车子不能设置为默认");
                    }else {
                        alertWithCancel("确定要设置该车子为默认吗?",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Flag 1 selects the set-default request in doTask once
                                        // the user confirms.
                                        doTask(1);
                                    }
                                });
                    }
                }
            } else if (v.getId() == R.id.car_delete_txt) {
                alertWithCancel("确定要删除车子吗?",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Flag 2 selects the delete request in doTask once the user confirms.
                        doTask(2);
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        JSONObject data = (JSONObject) mAdapter.getItem(position);
        // Passing the car as "data" opens AddCarT to edit it; the result returns under request
        // code 300.
        open(AddCarT.class, 300, "data", data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from AddCarT (request 300) with result code 200 change the list.
        if (requestCode == 300 && resultCode == 200) {
            boolean editMode = data.getBooleanExtra("editMode", false);
            if (editMode){
                // Edit mode swaps in the returned car wherever the id matches; for ids [5, 7] and
                // a returned car with id 7, the second slot is replaced and the order is kept.
                JSONArray newDatas = new JSONArray();
                JSONObject car = AppUtil.toJsonObject(data
                        .getStringExtra("data"));
                for (int i = 0; datas!=null && i < datas.length(); i++) {
                    JSONObject each = datas.optJSONObject(i);
                    if (car!=null && car.optInt("id") == each.optInt("id")) {
                        newDatas.put(car);
                    } else {
                        newDatas.put(each);
                    }
                }
                datas = newDatas;
                mAdapter.fillNewData(newDatas);
            }
            else {
                // Add mode appends the returned car, creating the array first if the list was
                // empty, then refreshes the empty view.
                if (AppUtil.isNull(datas))
                    datas = new JSONArray();
                datas.put(AppUtil.toJsonObject(data.getStringExtra("data")));
                mAdapter.fillNewData(datas);
                updateUIWhenDetaChange();
            }
        }
    }

}
