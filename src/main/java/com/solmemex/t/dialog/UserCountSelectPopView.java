/*
 * Full-screen popup with a wheel of user counts from 1 to maxUserCount that reports the chosen
 * count through UserCountChangedListener. The constructor inflates the layout and calls
 * initWheelView, which builds the adapter, presets the wheel to defaultValue and then registers a
 * change listener. setMaxUserCount changes the range and reruns that setup. Wheel moves report the
 * new count, and a tap released above the panel reports the current count again and closes.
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

public class UserCountSelectPopView extends PopupWindow {
	private Activity INSTANCE;
	private UserCountChangedListener mListener;
	private View view;
	private UserCountAdapter adapter;
	private WheelView wheelView;
	/**
	 * Item i shows and reports i+1, so the wheel covers 1 to maxUserCount. With 0 the wheel has no
	 * items and the preset loop does nothing.
	 */
	private int maxUserCount = 50;
	private int defaultValue;
	
	public void setMaxUserCount(int count){
		this.maxUserCount = count;
		initWheelView();
	}

	public UserCountSelectPopView(Activity context, final UserCountChangedListener changedListener, int defaultValue) {
		super(context);
		INSTANCE = context;
		this.mListener = changedListener;
		this.defaultValue = defaultValue;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_wheel_view_one, null);

		initWheelView();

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
				// Only an ACTION_UP above the top of pop_layout counts. The +1 turns the
				// zero-based item into a count, so item 4 reports 5. Returning true consumes every
				// touch that reaches the root view.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						mListener.userCountChanged(wheelView.getCurrentItem()+1);
						dismiss();
					}
				}
				return true;
			}
		});

	}

	protected void initWheelView() {
		wheelView = (WheelView) view.findViewById(R.id.wheelview);
		adapter = new UserCountAdapter(INSTANCE);
		adapter.setTextSize(18);
		wheelView.setViewAdapter(adapter);
		final UserCountAdapter built = adapter;
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A rerun (setMaxUserCount) builds a new adapter; the listeners of earlier runs
				// stay silent.
				if (built == adapter)
					mListener.userCountChanged(newValue + 1);
			}
		};

		// Presets the item for defaultValue only when it lies between 1 and maxUserCount. For
		// example, a default of 8 selects item 7, while 60 with the default maximum of 50 presets
		// nothing.
		for(int i = 0;i < maxUserCount;i++){
			if (this.defaultValue == i+1) {
				wheelView.setCurrentItem(i);
				break;
			}
		}

		// This run's listener is registered after the preset and earlier ones are silent, so
		// setting the default cannot call userCountChanged.
		wheelView.addChangingListener(wheelListener);
	}


	public interface UserCountChangedListener {
		void userCountChanged(int count);
	}

	private class UserCountAdapter extends AbstractWheelTextAdapter {
		protected UserCountAdapter(Context context) {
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
			return maxUserCount;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// The label is the one-based count followed by a fixed suffix, which matches what the
			// listeners report.
			return String.format("%d人", (index + 1));
		}
	}
}
