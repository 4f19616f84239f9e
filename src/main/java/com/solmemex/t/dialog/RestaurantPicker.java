/*
 * Shows a full-screen popup with two lists for picking a restaurant filter: top-level entries on
 * the left and their child entries on the right, where REGION uses "neighborhoods" and FOOD uses
 * "subcategories". setup loads the filter type, the data and the current picks, and it hides the
 * right list for SORT. The picker and its inner FilterAdapter share the filter and the two
 * selected values. A tap updates these, calls notifyDataSetChanged so getView redraws the
 * highlight, and reports the new pick through CallBackListener.
 */
package com.solmemex.t.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.util.AppUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;

import com.solmemex.R;
import com.solmemex.t.index.RestaurantLT.FilterEnum;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RestaurantPicker extends PopupWindow {
    private View view;
    private ListView listView0;
    private ListView listView1;
    private FilterAdapter filterAdapter0;
    private FilterAdapter filterAdapter1;

    /**
     * These three fields are read by FilterAdapter.getView on every bind, so after any change the
     * matching adapter has to be notified before the highlight updates.
     */
    private FilterEnum filter;
    private String filterValue;
    private String filterChildValue;

    private CallBackListener listener;

    public interface CallBackListener {
        public void callBack(FilterEnum filter, String value, String childValue);
    }

    public RestaurantPicker(Context context, CallBackListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.t0_restaurant_picker, null);

        listView0 = (ListView) view.findViewById(R.id.listview0);
        listView1 = (ListView) view.findViewById(R.id.listview1);
        // The context is cast to Activity for the adapters, so the picker has to be built from an
        // Activity.
        filterAdapter0 = new FilterAdapter((Activity) context, false);
        filterAdapter1 = new FilterAdapter((Activity) context, true);
        listView0.setAdapter(filterAdapter0);
        listView1.setAdapter(filterAdapter1);

        setContentView(view);
        // 设置宽度  
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置高度  
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 实例化一个ColorDrawable颜色为半透明黑色  
        int transparentValue = 0xB0000000;
        // The alpha byte 0xB0 is 176 of 255, which makes the background about 69% opaque black.
        ColorDrawable dw = new ColorDrawable(transparentValue);
        // 设置背景  
        this.setBackgroundDrawable(dw);
    }

    /**
     * The datas array holds the top-level entries. filterValue is the selected parent key and
     * filterChildValue the selected child, or for SORT the selected "value".
     */
    public void setup(final FilterEnum filter, JSONArray datas, String filterValue, String filterChildValue) {
        this.filter = filter;
        this.filterValue = filterValue;
        this.filterChildValue = filterChildValue;
        // A null filter closes the popup without refilling either list.
        if (this.filter == null) {
            dismiss();
        } else {
            listView1.setVisibility(this.filter == FilterEnum.SORT ? View.GONE : View.VISIBLE);
            filterAdapter0.fillNewData(datas);
            JSONArray childDatas = null;
            // The child list is prefilled only when a parent is already selected and the filter is
            // not SORT. The first entry whose key equals filterValue supplies its child array;
            // with no match, childDatas stays null.
            if (StringUtils.isNotBlank(filterValue) && this.filter != FilterEnum.SORT)
                for (int i = 0; datas != null && i < datas.length(); i++) {
                    JSONObject each = datas.optJSONObject(i);
                    if (each.optString(filterAdapter0.getItemKey()).equals(filterValue)) {
                        if (filter == FilterEnum.REGION) {
                            childDatas = each.optJSONArray("neighborhoods");
                        } else if (filter == FilterEnum.FOOD) {
                            childDatas = each.optJSONArray("subcategories");
                        }
                        break;
                    }
                }
            filterAdapter1.fillNewData(childDatas);
        }
    }


    /**
     * With child false, the items are JSONObjects shown by their getItemKey field. With child
     * true, they are plain strings.
     */
    private class FilterAdapter extends JsonArrayAdapter {
        private boolean child;

        public FilterAdapter(Activity context, boolean child) {
            super(context);
            this.child = child;
        }

        public String getItemKey() {
            // The key follows the outer filter: REGION gives "district_name", FOOD gives
            // "category_name" and SORT gives "value". Any other value, null included, gives "".
            return filter == FilterEnum.REGION ? "district_name" : filter == FilterEnum.FOOD ? "category_name" : filter == FilterEnum.SORT ? "value" : "";
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so text colour and background are set again on every bind; this
            // keeps an old highlight from carrying over.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.signle_txt_selection_cell, null);
            }
            boolean selected;
            TextView nameTxt = ViewHolder.get(convertView, R.id.name_txt);

            if (child) {
                nameTxt.setText((String) getItem(position));
                selected = StringUtils.equals(nameTxt.getText().toString(), filterChildValue);
                nameTxt.setTextColor(AppUtil.getColorStateList(selected ? R.color.green : R.color.black));
                convertView.setBackgroundResource(selected ? R.color.bg_color : R.drawable.style_list_cell_default_white_press_light_gray_selector);

            } else {
                JSONObject each = (JSONObject) getItem(position);
                nameTxt.setText(each.optString(getItemKey()));
                // For SORT the value is the item's JSON, so the row is compared with the child value.
                selected = StringUtils.equals(nameTxt.getText().toString(), filter == FilterEnum.SORT ? filterChildValue : filterValue);
                convertView.setBackgroundResource(selected ? R.color.bg_color : R.drawable.style_list_cell_default_white_press_light_gray_selector);
                nameTxt.setTextColor(AppUtil.getColorStateList(selected ? R.color.green : R.color.black));
            }

            // A new listener is set on each bind so that the captured position matches the row it
            // now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(child, position);
                }
            });
            return convertView;
        }
    }

    /**
     * A parent tap on REGION or FOOD clears the child pick, stores the new parent key, reloads the
     * child list and reports (filter, parent, ""). A SORT tap stores the item's "value" as the
     * child pick and reports the whole item JSON as the value. A child tap stores the string and
     * reports it with the current parent.
     */
    private void onItemClick(boolean child, int position) {
        if (!child) {
            JSONObject each = (JSONObject) filterAdapter0.getItem(position);
            JSONArray childDatas = null;
            filterChildValue = "";
            if (filter == FilterEnum.SORT) {
                filterChildValue = each.optString(filterAdapter0.getItemKey());
                // The listener is called without a null check, so it has to be non-null before any
                // row is tapped.
                listener.callBack(filter, each.toString(), filterChildValue);
                filterAdapter0.notifyDataSetChanged();
            } else {
                if (filter == FilterEnum.REGION) {
                    childDatas = each.optJSONArray("neighborhoods");
                } else if (filter == FilterEnum.FOOD) {
                    childDatas = each.optJSONArray("subcategories");
                }
                filterValue = each.optString(filterAdapter0.getItemKey());
                filterAdapter0.notifyDataSetChanged();
                filterAdapter1.fillNewData(childDatas);
                listener.callBack(filter, filterValue, filterChildValue);
            }

        } else {
            filterChildValue = (String) filterAdapter1.getItem(position);
            listener.callBack(filter, filterValue, filterChildValue);
            filterAdapter1.notifyDataSetChanged();
        }
    }
}
