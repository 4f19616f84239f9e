/*
 * Rating screen for the entry passed as the JSON "data" extra. The user taps one of five stars,
 * picks one to three impression tags from a grid, may type a comment and then submits. Star taps
 * reach onClick, which records the tapped index in starIndex and repaints the stars. Tag taps
 * toggle ids in the shared results list and refresh the grid. Submit checks that at least one tag
 * and a star were chosen before calling doTask(). The request itself is built in doTask(int,
 * Object...) from the tag ids, score, comment and the entry's "id". taskDone reports the outcome.
 */
package com.solmemex.t.sub;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;
import cc.widgets.CustomGridView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RateT extends BaseT {

    // 星星图片
    private final int[] starIds = { R.id.rate_star0_img, R.id.rate_star1_img,
            R.id.rate_star2_img, R.id.rate_star3_img, R.id.rate_star4_img, };
    @ViewInject(R.id.rate_content_et)
    private EditText contentEt;

    @ViewInject(R.id.rate_impression_gridview)
    private CustomGridView mGridView;

    /**
     * Both getView and btnTap read and change the outer results list, so the grid's look and the
     * submitted tags always come from the same list.
     */
    private ImpressionAdapter mAdapter;

    // 评价选择
    private List<String> results = new ArrayList<String>();

    // 星星选中的index
    private int starIndex = -1;

    // 报名信息
    private JSONObject data;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "评价");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate);
        initNaviHeadView();
        data = AppUtil.toJsonObject(getIntentString("data"));

        for (int i = 0; i < starIds.length; i++) {
            // Each star is registered as a click target. Its position in starIds, not its view id,
            // decides the score it gives.
            addClickListener(new int[] { starIds[i] });
        }

        // The tag choices come from the "friendImpression" base data. Each element needs "id" and
        // "name" fields for the adapter.
        JSONArray datas = getBaseDatas("friendImpression");
        mAdapter = new ImpressionAdapter(INSTANCE);
        mAdapter.fillNewData(datas);
        mGridView.setAdapter(mAdapter);

    }

    @Override
    @OnClick({ R.id.rate_submit_btn })
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rate_submit_btn) {
            // Tags are checked before stars, so with nothing chosen only the tag prompt is shown.
            if (results.size() == 0) {
                toast("请选择适合TA的标签");
            } else if (starIndex == -1) {
                toast("请给TA的评分");
            } else {
                doTask();
            }
        } else {
            // Any click that is not submit is matched against starIds. Tapping the third star sets
            // starIndex to 2, which is later sent as a score of 3.
            for (int i = 0; i < starIds.length; i++) {
                if (v.getId() == starIds[i]) {
                    starIndex = i;
                    updateRateUI();
                    return;
                }
            }
        }
    }

    private void updateRateUI() {
        for (int i = 0; i < starIds.length; i++) {
            ImageView starImg = (ImageView) findViewById(starIds[i]);
            // Stars up to and including starIndex are filled. With starIndex 2, stars 0 to 2 are
            // full and 3 to 4 are empty. The initial -1 leaves all five empty.
            starImg.setImageResource(i <= starIndex ? R.drawable.rate_star_full
                    : R.drawable.rate_star_empty);
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        // The ids are joined with a trailing comma that removeEnd strips. Results "4" and "9" give
        // "4,9," and then "4,9". Adding 1 to starIndex turns the 0 to 4 range into scores 1 to 5.
        StringBuffer impressionIds = new StringBuffer();
        for (String object : results) {
            impressionIds.append(object).append(",");
        }
        return HttpService.appraiseOrder(data.optInt("id"),
                StringUtils.removeEnd(impressionIds.toString(), ","),
                starIndex + 1, etTxt(contentEt));
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        // A null result means the request gave no reply. On success, result code 200 is set before
        // goBack so the caller can see the rating was saved.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
        } else if (result.isSuccess()) {
            setResult(200);
            toast("评价成功");
            goBack();
        } else {
            toast(result.returnMsg);
        }
    }

    private class ImpressionAdapter extends JsonArrayAdapter {

        public ImpressionAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.rate_impression_cell,
                        null);
            }
            TextView btn = ViewHolder.get(convertView,
                    R.id.rate_impression_item_btn);
            // Ids are kept in results as strings, so contains and remove compare
            // String.valueOf(id) and not the int.
            final JSONObject each = (JSONObject) getItem(position);
            final int id = each.optInt("id");
            btn.setText(each.optString("name"));
            boolean exist = results.contains(String.valueOf(id));
            btn.setBackgroundResource(exist ? R.drawable.round_corner_shade_rate_green_style
                    : R.drawable.round_corner_shade_rate_white_style);
            // Selected tags get the green background with white text. Unselected ones get the
            // white background with grey (182,182,182) text.
            if (exist)
                btn.setTextColor(AppUtil.getColorStateList(R.color.white));
            else
                btn.setTextColor(Color.rgb(182, 182, 182));
            btn.setPadding(15, 5, 15, 5);
            // A new listener is made on every bind so that a recycled cell toggles the id of the
            // row it now shows, not the row it was made for.
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    btnTap(String.valueOf(id));
                }
            });
            return convertView;
        }

        private void btnTap(String text) {
            if (results.contains(text)) {
                results.remove(text);
            } else {
                // The limit of three is only checked when adding. Deselecting always works, and a
                // fourth pick is refused with a toast and no refresh.
                if (results.size() >= 3) {
                    toast("最多只能选择3项");
                    return;
                }
                results.add(text);
            }

            // Rebinding every cell repaints the colours from the updated results list.
            mAdapter.notifyDataSetChanged();
        }
    }

}
