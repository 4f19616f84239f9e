/*
 * Lists choices described by an ItemSelectMode from the "data" extra and returns that object, with
 * value filled in, to the caller with result code 200. The mode's datas string is parsed into a
 * JSON array. When key is set, each element is an object shown by that field; otherwise each
 * element is a plain string.
 */
package com.solmemex.t.my.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.util.AppUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.solmemex.R;
import com.solmemex.mode.ItemSelectMode;
import com.solmemex.t.BaseT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 条目选择
 */
public class ItemSelectT extends BaseT implements AdapterView.OnItemClickListener {

	private ItemSelectMode currentItem;

	@ViewInject(R.id.listview)
	private ListView mListView;

	private DataAdapter mAdapter;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();

		addTextViewByIdAndStr(R.id.navi_title_txt, currentItem.title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.signle_listview);

		// The caller must supply "data", since initNaviHeadView reads its title right after.
		currentItem = getIntent() == null ? new ItemSelectMode()
				: (ItemSelectMode) getIntent().getSerializableExtra("data");

		initNaviHeadView();

		mAdapter = new DataAdapter(INSTANCE);

		JSONArray datas = AppUtil.toJsonArray(currentItem.datas);
		mAdapter.fillNewData(datas);

		// mListView 数据源
		mListView.setAdapter(mAdapter);
	}

	/**
	 * The stored value is the element's toString(), so for object rows it is the whole JSON text,
	 * not only the key field shown in the row.
	 */
	@Override
	@OnItemClick(R.id.listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 填充值
		currentItem.value = mAdapter.getItem(position).toString();

		// 返回
		Intent intent = new Intent();
		intent.putExtra("data", currentItem);
		setResult(200, intent);

		goBack();
	}

	private class DataAdapter extends JsonArrayAdapter {

		public DataAdapter(Activity context) {
			super(context);
		}

		public String getItemValue(int position) {
			String value = "";
			// A blank key means the array holds strings; otherwise each element must be a
			// JSONObject, or the cast fails.
			if (StringUtils.isNotBlank(currentItem.key)) {
				JSONObject each = (JSONObject) getItem(position);
				value = each.optString(currentItem.key);
			} else {
				value = (String) getItem(position);
			}

			return value;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.signle_txt_selection_cell, null);
			}

			TextView txt = ViewHolder.get(convertView,
					R.id.name_txt);
			txt.setText(getItemValue(position));
			return convertView;
		}
	}
}
