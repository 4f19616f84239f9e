package cc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 普通按钮，布局里使用
 */
public class MyButton extends Button {

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
