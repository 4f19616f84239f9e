/*
 * A full-screen, transparent popup that offers three images and reports the one tapped as a
 * TypeEnum to the listener given at construction. The constructor inflates the layout, makes a
 * touch on the root view dismiss the popup, and wires the three images to onClick. onClick maps
 * the clicked view id to a value, calls the listener if there is one, and then dismisses.
 */
package cc.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.solmemex.R;

public class IconPicker extends PopupWindow implements View.OnClickListener {
	
	static public enum TypeEnum{
		PINFAN,
		PINCHE,
		PINJUHUI
	}
	
	/**
	 * Receives the chosen value. It may be null, in which case a choice only closes the popup.
	 */
	public interface IconListener{
		void iconBack(TypeEnum type);
	}
	
	private IconListener listener;
	private View view;
	
	public IconPicker(Context context,IconListener listener) {
		super(context);
		
		this.listener = listener;
		
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.index_pop_diolog, null);
		setContentView(view);
		setOutClose();
		
		view.findViewById(R.id.index_pin_food_imageView).setOnClickListener(this);
		view.findViewById(R.id.index_pin_other_imageView).setOnClickListener(this);
		view.findViewById(R.id.index_pin_che_imageView).setOnClickListener(this);
		

		// Filling the parent lets the transparent area around the images take touches, which
		// setOutClose turns into a dismiss.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
	
	/**
	 * Any touch that reaches the root view closes the popup and is consumed. Taps on the three
	 * clickable images are taken by those views as clicks.
	 */
	protected void setOutClose() {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.index_pin_food_imageView) {
			if (listener != null) {
				listener.iconBack(TypeEnum.PINFAN);
			}
		}else if (v.getId() == R.id.index_pin_other_imageView) {
			if (listener != null) {
				listener.iconBack(TypeEnum.PINJUHUI);
			}
		}else if (v.getId() == R.id.index_pin_che_imageView) {
			if (listener != null) {
				listener.iconBack(TypeEnum.PINCHE);
			}
		}
		dismiss();
	}
	

}
