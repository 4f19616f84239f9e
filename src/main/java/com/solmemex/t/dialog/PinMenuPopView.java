/*
 * Bottom popup menu with two action rows and a cancel row for an activity item. Its labels, and
 * the action sent through CallBackListener, depend on whether the viewer is the owner (selfMode),
 * on the item's status and on the viewer's applyStatus. The constructor sets the labels once from
 * these values, and onClick maps the tapped row back to a TypeEnum under the same rules before
 * closing the popup.
 */
package com.solmemex.t.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.util.AppUtil;

import com.solmemex.R;

public class PinMenuPopView extends PopupWindow implements View.OnClickListener {
	private CallBackListener listener;
	private View view;
	private boolean selfMode;
	private int applyStatus;
	private int status;

	public PinMenuPopView(Context context, final CallBackListener listener,
			boolean selfMode,int status ,int applyStatus) {
		super(context);
		this.listener = listener;
		this.selfMode = selfMode;
		this.applyStatus = applyStatus;
		this.status = status;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_pick_pin_menu, null);
		this.setContentView(view);
		setOutClose();

		TextView type0 = (TextView) view.findViewById(R.id.item_popupwindows_pin0);
		TextView type1 = (TextView) view.findViewById(R.id.item_popupwindows_pin1);
		// Row 0 shows the closed label whenever status is 1, in either mode; otherwise owners see
		// the close label and others see the report label.
		type0.setText(status == 1?"活动已关闭" :(selfMode ? "关闭活动" : "举报"));
		// Row 1 shows chat to owners, and to others when status is 2. Otherwise applyStatus 2
		// shows joined, 0 shows apply, and any other value shows cancel.
		type1.setText(selfMode ? "聊天"
				: (status == 2? "聊天" : (applyStatus == 2 ? "已加入" :(applyStatus == 0?"优先申请" :"取消报名"))));
		type0.setTextColor(AppUtil.getColorStateList(selfMode ? R.color.black
				: R.color.red));
		type0.setOnClickListener(this);
		type1.setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(
				this);

		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}

	protected void setOutClose() {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An ACTION_UP above the top of pop_layout closes the popup without a callback;
				// returning true consumes every touch that reaches the root view.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.item_popupwindows_pin0) {
			// With status 1 this row only closes the popup, which matches its closed label.
			if (status != 1) {
				listener.callBack(selfMode ? TypeEnum.CLOSE : TypeEnum.JUBAO);
			}
		} else if (v.getId() == R.id.item_popupwindows_pin1) {
			if (selfMode) {
				listener.callBack(TypeEnum.CHAT);
			} else {
			  if(status == 2){
				listener.callBack(TypeEnum.CHAT);  
			  }else{
				// applyStatus 2 ("已加入") sends nothing; any other nonzero value sends CANCLEAPPLY.
				if (applyStatus == 0) {
					listener.callBack(TypeEnum.APPLY);
				} else if (applyStatus != 2) {
					listener.callBack(TypeEnum.CANCLEAPPLY);
				}
			  }
			}
		}
		// Every tap closes the popup, including a tap on the cancel row.
		dismiss();
	}

	public interface CallBackListener {
		void callBack(TypeEnum type);
	}

	public enum TypeEnum {
		JUBAO, APPLY, CANCLEAPPLY, CLOSE, CHAT
	}
}
