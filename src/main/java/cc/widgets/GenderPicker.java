/*
 * Shows a full-screen bottom popup with boy, girl and cancel rows, and reports the chosen TypeEnum
 * through CallBackListener. The constructor inflates popup_pick_gender, wires the three rows to
 * onClick, and sets a touch listener that closes the popup on a release above the panel. Every
 * click closes the popup, but only the boy and girl rows call back.
 */
package cc.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.solmemex.R;

public class GenderPicker extends PopupWindow implements View.OnClickListener {

	/**
	 * May be null; onClick checks it before each call.
	 */
	private CallBackListener listener;

	private View view;

	public enum TypeEnum {
		BOY, GIRL
	}

	public interface CallBackListener {
		public void callBack(TypeEnum type);
	}

	public GenderPicker(Context context, CallBackListener listener) {
		super(context);
		this.listener = listener;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_pick_gender, null);
		setContentView(view);
		// Needs view already inflated, since the touch listener reads pop_layout from it.
		setOutClose();

		view.findViewById(R.id.item_popupwindows_boy).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_girl).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);

		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);

		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// Translucent black fills the area outside the panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
	}

	protected void setOutClose() {
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Top of the panel in the full-screen view; a release with a smaller y is outside
				// it and closes the popup without a callback.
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
		if (v.getId() == R.id.item_popupwindows_boy) {
			if (listener != null)
				listener.callBack(TypeEnum.BOY);
		} else if (v.getId() == R.id.item_popupwindows_girl) {
			if (listener != null)
				listener.callBack(TypeEnum.GIRL);
		}
		// Reached on every click, so cancel only closes the popup.
		dismiss();
	}
}
