/*
 * Lists the saved routes read from the "SP_USED_ROUTES" preference and marks the one that equals
 * the current route with a full check and orange text. A row tap makes that route current and
 * repaints the list. After a 200 ms delay it hands the route to UsedRouteCallBackListener and
 * dismisses. The adapter decides the mark by reading the dialog's defaultUsedRoute field on each
 * bind.
 */
package com.solmemex.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.util.AppUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.BaseT;

import org.json.JSONObject;

public class UsedRouteDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * The selected route: it starts as the value passed in, may be null, and is replaced on each
     * tap.
     */
    private JSONObject defaultUsedRoute;
    private BaseT INSTANCE;
    private ListView mListView;
    private UsedRouteAdapter mAdapter;

    private UsedRouteCallBackListener listener;

    public interface UsedRouteCallBackListener {
        public void usedRouteCallBack(JSONObject usedRoute);
    }

    public UsedRouteDialog(Context context) {
        super(context);
    }

    public UsedRouteDialog(Context context, UsedRouteCallBackListener listener, JSONObject defaultUsedRoute) {
        super(context, R.style.dialog);
        // The context has to be a BaseT; it is cast here and later handed to the adapter as its
        // Activity.
        this.INSTANCE = (BaseT) context;
        this.listener = listener;
        this.defaultUsedRoute = defaultUsedRoute;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0F;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t0_pinfan_used_route_dialog);

        mListView = (ListView) findViewById(R.id.used_route_listview);
        mAdapter = new UsedRouteAdapter(INSTANCE);
        // The preference is read with a default of "" and turned into the row array by
        // AppUtil.toJsonArray.
        mAdapter.fillNewData(AppUtil.toJsonArray(App.getSp("SP_USED_ROUTES", "")));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection and the repaint happen right away. The callback and the dismiss wait 200
        // ms, so the new check shows before the dialog closes. The listener is called without a
        // null check.
        defaultUsedRoute = (JSONObject) mAdapter.getItem(position);
        mAdapter.notifyDataSetChanged();
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.usedRouteCallBack(defaultUsedRoute);
                dismiss();
            }
        }, 200);
    }

    private class UsedRouteAdapter extends JsonArrayAdapter {

        public UsedRouteAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.t0_pinfan_used_route_list_cell, null);
            }
            TextView startAddressTxt = ViewHolder.get(convertView, R.id.used_route_start_address_txt);
            TextView endAddressTxt = ViewHolder.get(convertView, R.id.used_route_end_address_txt);
            ImageView checkImg = ViewHolder.get(convertView, R.id.used_route_selected_img);
            JSONObject each = (JSONObject) getItem(position);
            startAddressTxt.setText(String.format("起:%s", each.optString("startAddress")));
            endAddressTxt.setText(String.format("终:%s", each.optString("endAddress")));
            // Reset to unchecked and black text first, because a recycled view may still carry the
            // previous row's mark.
            checkImg.setImageResource(R.drawable.check_empty);
            startAddressTxt.setTextColor(AppUtil.getColorStateList(R.color.black));
            endAddressTxt.setTextColor(AppUtil.getColorStateList(R.color.black));
            if (defaultUsedRoute != null) {
                // A row matches only when all four coordinates are exactly equal as doubles;
                // addresses are ignored. optDouble gives NaN for a missing or non-numeric key and
                // NaN never equals itself, so a route lacking any coordinate is never marked.
                if (each.optDouble("startLat") == defaultUsedRoute.optDouble("startLat") &&
                        each.optDouble("startLng") == defaultUsedRoute.optDouble("startLng") &&
                        each.optDouble("endLat") == defaultUsedRoute.optDouble("endLat") &&
                        each.optDouble("endLng") == defaultUsedRoute.optDouble("endLng")) {
                    checkImg.setImageResource(R.drawable.check_full);
                    startAddressTxt.setTextColor(AppUtil.getColorStateList(R.color.orange));
                    endAddressTxt.setTextColor(AppUtil.getColorStateList(R.color.orange));
                }
            }
            return convertView;
        }
    }
}
