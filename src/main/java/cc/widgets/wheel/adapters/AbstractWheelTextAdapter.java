/*
 * Builds each wheel item as a single-line, centered TextView whose text the subclass supplies, and
 * never reports data changes.
 */
package cc.widgets.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮适配器：每项是一行居中的文字，文字由getItemText给出
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	/**
	 * Text size in sp, applied to each view as it is built.
	 */
	private int textSize = 24;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// The cached view is reused when it is a TextView; its style is set again every time, so a
		// changed textSize applies to reused views too.
		TextView textView = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		textView.setTextColor(0xFF333333);
		textView.setGravity(Gravity.CENTER);
		textView.setLines(1);
		textView.setText(getItemText(index));
		return textView;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// No empty-item view is provided.
		return null;
	}

	/** 各项文字固定不变，没有变化要通知 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
