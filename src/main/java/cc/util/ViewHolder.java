package cc.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的 findViewById 缓存 (存在行视图的 tag 里)
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View root, int id) {
		SparseArray<View> views = (SparseArray<View>) root.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			root.setTag(views);
		}
		View v = views.get(id);
		if (v == null) {
			v = root.findViewById(id);
			views.put(id, v);
		}
		return (T) v;
	}
}
