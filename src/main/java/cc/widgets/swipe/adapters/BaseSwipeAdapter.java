/*
 * Implements getView for rows that contain a SwipeLayout, splitting view creation from binding and
 * closing the menu of any recycled row.
 */
package cc.widgets.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.widgets.swipe.SwipeLayout;
import cc.widgets.swipe.interfaces.SwipeAdapterInterface;

/**
 * 侧滑行的适配器：新行由generateView生成，每次显示由fillValues填值；复用的行先收起菜单
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		} else {
			// A recycled row may still show a menu opened at another position; closeNow resets it
			// without animation before the new values are filled in.
			SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			if (swipeLayout != null) {
				swipeLayout.closeNow();
			}
		}
		fillValues(position, v);
		return v;
	}
}
