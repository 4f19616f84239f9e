package cc.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面即 View 的 PagerAdapter, 子类实现 getCount 和 instantiateItem
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	protected Context context;

	protected LayoutInflater mInflater;

	public BasePagerAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
