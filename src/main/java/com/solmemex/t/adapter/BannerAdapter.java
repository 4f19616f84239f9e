/*
 * A pager adapter for a banner. Each page is a center-cropped image whose source is the string at
 * its index in datas. Tapping a page opens T0WebviewT with request code 100 and passes the string
 * at the same index of ww under the key "dd". setup swaps both arrays and refreshes the pager.
 */
package com.solmemex.t.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import cc.util.BasePagerAdapter;

import com.solmemex.t.BaseT;
import com.solmemex.t.T0WebviewT;

import org.json.JSONArray;

public class BannerAdapter extends BasePagerAdapter implements View.OnClickListener {

	private JSONArray datas;
	private JSONArray ww;
	private BaseT baseT;

	public BannerAdapter(BaseT context) {
		super(context);
		baseT = context;
	}
	
	/**
	 * The page count follows datas only. An index that ww lacks yields an empty string from
	 * optString.
	 */
	public void setup(JSONArray datas,JSONArray ww) {
		this.datas = datas;
		this.ww = ww;
		this.notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final String dd = ww.optString(position);
		image.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				baseT.open(T0WebviewT.class, 100, "dd",dd);
			}});
		String each = datas.optString(position);
		baseT.display(image, each);
		container.addView(image, 0);
		return image;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.length();
	}

	@Override
	public void onClick(View arg0) {
		
	}
}
