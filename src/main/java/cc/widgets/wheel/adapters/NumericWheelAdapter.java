/*
 * Maps wheel positions to consecutive integers from minValue to maxValue.
 */
package cc.widgets.wheel.adapters;

import android.content.Context;

/**
 * 数字滚轮适配器：第index项为minValue + index，可按format格式化（如"%02d"）
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends are inclusive: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = minValue + index;
		// Index 0 with minValue 1 gives "1", or "01" with format "%02d".
		return format == null ? String.valueOf(value) : String.format(format, value);
	}
}
