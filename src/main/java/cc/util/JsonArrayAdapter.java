package cc.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONArray 数据的列表适配器, 子类实现 getView
 */
public abstract class JsonArrayAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;

	private JSONArray datas;

	public JsonArrayAdapter(Activity context) {
		this(context, null);
	}

	public JsonArrayAdapter(Activity context, JSONArray datas) {
		this.mInflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.length();
	}

	@Override
	public Object getItem(int position) {
		return datas.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** datas 可为 null (空列表) */
	public void fillNewData(JSONArray datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	/** 加载更多: 追加到末尾 */
	public void addDatas(JSONArray more, boolean head) {
		JSONArray all = new JSONArray();
		JSONArray first = head ? more : datas, second = head ? datas : more;
		for (int i = 0; first != null && i < first.length(); i++)
			all.put(first.opt(i));
		for (int i = 0; second != null && i < second.length(); i++)
			all.put(second.opt(i));
		fillNewData(all);
	}

	/** 插入到列表顶部 */
	public void addFirstData(JSONObject obj) {
		JSONArray all = new JSONArray();
		all.put(obj);
		for (int i = 0; datas != null && i < datas.length(); i++)
			all.put(datas.opt(i));
		fillNewData(all);
	}
}
