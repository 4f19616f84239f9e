/*
 * Full-screen image gallery. onCreate splits the comma-separated "data" extra into image URLs and
 * feeds them to a HackyViewPager through MyPageAdapter. It then jumps to the "selectedIndex" extra
 * and writes an "n/total" label. The page-change listener keeps currentIndex and the label in step
 * as the user swipes. Tapping an image, pressing the back button view or pressing the back key
 * each finish the activity.
 */
package com.solmemex.t.sub;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.widgets.HackyViewPager;
import cc.widgets.photoview.PhotoView;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.R;
import com.solmemex.t.BaseT;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * desc:图片详情放大
 * </p>
 * 
 */
public class PhotoZoomPagerT extends BaseT {

    private HackyViewPager pager;
    private int currentIndex;
    private MyPageAdapter adapter;
    private String[] datas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hacky_view_pager);
        String data = getIntent().getStringExtra("data");
        if (StringUtils.isNotBlank(data)) {
            // For "a.jpg,b.jpg" this gives two URLs and two pages. A null or blank extra leaves
            // datas null, so the adapter reports zero pages and no label is written.
            datas = StringUtils.split(data, ",");
        }

        pager = ((HackyViewPager) findViewById(R.id.hacky_view_pager));
        // The listener is set before the jump below so a move to another index updates
        // currentIndex through onPageSelected.
        pager.setOnPageChangeListener(pageChangeListener);

        adapter = new MyPageAdapter(INSTANCE);
        pager.setAdapter(adapter);

        currentIndex = getIntentInt("selectedIndex");
        pager.setCurrentItem(currentIndex);
        // Called directly because setCurrentItem reports no page change when the target is already
        // the current item, such as index 0, which would leave the label empty.
        initPageTxt();
    }

    @Override
    @OnClick({R.id.btn_back })
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_back) {
            finish();
        } 
    }

    private void initPageTxt() {
        if (datas != null) {
            // The label is one-based: with three URLs and currentIndex 0 it reads "1/3".
            addTextViewByIdAndStr(R.id.photo_page_txt,
                    String.format("%d/%d", currentIndex + 1, datas.length));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and closes the gallery, so it never reaches the default
        // handling in BaseT.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int arg0) {
            currentIndex = arg0;
            initPageTxt();
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private class MyPageAdapter extends PagerAdapter {

        private Context cx;

        public MyPageAdapter(Context context) {
            cx = context;
        }

        public int getCount() {
            // Zero when the extra was missing or blank, so instantiateItem never reads the null
            // array.
            return datas == null ? 0 : datas.length;
        }

        @Override
        public boolean isViewFromObject(View paramView, Object paramObject) {
            return paramView == paramObject;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView iv = new PhotoView(cx);
            ViewGroup.LayoutParams mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            iv.setLayoutParams(mParams);
            // The returned PhotoView is itself the page key. That is why isViewFromObject compares
            // by identity and destroyItem can remove the object directly.
            container.addView(iv, 0);

            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // position ranges over 0 to datas.length-1 because getCount bounds it by the same
            // array.
            String url = datas[position];
            display(iv, url);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    PhotoZoomPagerT.this.finish();
                }
            });
            return iv;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as stale on notifyDataSetChanged and
            // rebuild them all.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

}
