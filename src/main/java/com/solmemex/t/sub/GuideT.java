/*
 * Shows a three-page swipeable guide. onCreate builds a GuideAdapter, hands it to the ViewPager
 * and binds the circle indicator to that pager so its dots follow the current page. The adapter
 * inflates the same cell layout for every page and reveals the panel for that page's position. It
 * shows the start button only on the last page. Tapping that button stores the SP_GUIDE_START
 * preference as true and opens UbaWebView through alphaOpen.
 */
package com.solmemex.t.sub;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.util.BasePagerAdapter;
import cc.util.ViewHolder;
import cc.widgets.CirclePageIndicator;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.solmemex.R;
import com.solmemex.t.BaseT;
import com.rentarex.uba.UbaWebView;

/**
 * <p>
 * desc:引导页
 * </p>
 *
 */
public class GuideT extends BaseT {

    @ViewInject(R.id.guide_viewpager)
    private ViewPager mViewPager;

    @ViewInject(R.id.guide_pageindicator)
    private CirclePageIndicator mPageIndicator;

    private GuideAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        mAdapter = new GuideAdapter(INSTANCE);
        mViewPager.setAdapter(mAdapter);

        mPageIndicator.setViewPager(mViewPager);
    }

    /**
     * <p>
     * desc:引导页的适配器
     * </p>
     *
     */
    public class GuideAdapter extends BasePagerAdapter implements
            View.OnClickListener {

        public GuideAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public int getCount() {
            // Fixed at three to match the three position branches in instantiateItem, so a new
            // page needs both a larger count and a new branch with its own panel.
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mInflater.inflate(R.layout.guide_pager_cell, null);
            ImageView imgv = ViewHolder.get(view, R.id.guide_imageview);
            Button btn = ViewHolder.get(view, R.id.guide_start_btn);
            LinearLayout one = ViewHolder.get(view, R.id.shoye_dh_one);
            LinearLayout two = ViewHolder.get(view, R.id.shoye_dh_two);
            LinearLayout three = ViewHolder.get(view, R.id.shoye_dh_three);
            // Hidden first on every page, so only the position 2 branch below brings it back. The
            // panels are only ever made visible here and never hidden, so each page relies on the
            // cell layout's defaults for the other two.
            btn.setVisibility(View.GONE);
            if (position == 0) {
                one.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                two.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                three.setVisibility(View.VISIBLE);
                btn.setVisibility(View.VISIBLE);
            }
            // The listener is attached on every page, but it can only fire on the last page, where
            // the button is visible.
            btn.setOnClickListener(this);
            container.addView(view, 0);
            return view;
        }

        @Override
        public void onClick(View v) {
            // The preference is written before the next screen opens, so the flag is stored even
            // if this activity is closed by the transition.
            setSp("SP_GUIDE_START", true);
            alphaOpen(UbaWebView.class, true);
        }

    }

}
