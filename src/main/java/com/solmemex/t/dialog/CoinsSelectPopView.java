/*
 * Shows a full-screen popup with a wheel of coin amounts in steps of 5 and reports the picked
 * amount through CoinsChangedListener. The constructor inflates the layout, then initDateWheelView
 * builds the adapter, presets the wheel to defaultValue and registers a change listener.
 * setHaveZore reruns that setup to switch between a list that starts at 0 and one that starts at
 * 5. Each wheel move reports the new amount, and a tap released above the panel reports the
 * current amount again and closes the popup.
 */
package com.solmemex.t.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.util.AppUtil;
import cc.widgets.wheel.OnWheelChangedListener;
import cc.widgets.wheel.WheelView;
import cc.widgets.wheel.adapters.AbstractWheelTextAdapter;

import com.solmemex.R;

public class CoinsSelectPopView extends PopupWindow {
	private Activity INSTANCE;
	private CoinsChangedListener mListener;
	private View view;
	private CoinsAdapter adapter;
	private WheelView wheelView;
	private int defaultValue;
	/**
	 * True gives 21 items from 0 to 100, where item i is i*5; false gives 20 items from 5 to 100,
	 * where item i is (i+1)*5. For example, item 3 is 15 coins in the first mode and 20 in the
	 * second.
	 */
	private boolean haveZoreMode = true;
	
	public void setHaveZore(boolean haveZore){
		this.haveZoreMode = haveZore;
		initDateWheelView();
	}

	public CoinsSelectPopView(Activity context, final CoinsChangedListener changedListener,
			int defaultValue) {
		super(context);
		INSTANCE = context;
		this.mListener = changedListener;
		this.defaultValue = defaultValue;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_wheel_view_one, null);

		initDateWheelView();

		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only an ACTION_UP whose y lies above the top of pop_layout counts, which is the
				// dimmed area; it reports the amount with the same formula as the adapter and then
				// closes. Returning true consumes every touch that reaches the root view.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						mListener
								.coinChanged(haveZoreMode? wheelView.getCurrentItem() * 5:(wheelView.getCurrentItem() + 1) * 5);
						dismiss();
					}
				}
				return true;
			}
		});

	}

	protected void initDateWheelView() {
		wheelView = (WheelView) view.findViewById(R.id.wheelview);
		adapter = new CoinsAdapter(INSTANCE);
		adapter.setTextSize(18);
		wheelView.setViewAdapter(adapter);
		final CoinsAdapter built = adapter;
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A rerun (setHaveZore) builds a new adapter; the listeners of earlier runs stay
				// silent.
				if (built == adapter)
					mListener.coinChanged(haveZoreMode? newValue*5:(newValue+1) * 5);
			}
		};

		// Scans item positions for the one whose amount equals defaultValue. When nothing matches,
		// for example 17 or 105, no item is preset.
		int count = 0;
		if(haveZoreMode){
			count = 21;
		}else{
			count = 20;
		}
		for (int i = 0; i < count; i++) {
			if (defaultValue == (haveZoreMode? (i*5) : ((i+1)*5))) {
				wheelView.setCurrentItem(i);
				break;
			}
		}

		// This run's listener is registered after the preset and earlier ones are silent, so
		// setting the default cannot call coinChanged.
		wheelView.addChangingListener(wheelListener);
	}

	public interface CoinsChangedListener {
		void coinChanged(int coins);
	}

	private class CoinsAdapter extends AbstractWheelTextAdapter {
		protected CoinsAdapter(Context context) {
			super(context);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			TextView minTxt = new TextView(context);
			minTxt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			minTxt.setTextColor(AppUtil.getColorStateList(R.color.black));
			minTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			minTxt.setGravity(Gravity.CENTER);
			minTxt.setText(getItemText(index));
			minTxt.getPaint().setFakeBoldText(true);
			return minTxt;
		}

		@Override
		public int getItemsCount() {
			// Must agree with the count used by the preset loop in initDateWheelView.
			return haveZoreMode ? 21 : 20;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return String.format("%d金币", haveZoreMode?(index * 5):((index + 1) * 5));
		}
	}
}
