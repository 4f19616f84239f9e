/*
 * Shows a progress dialog with an optional message, leaves the window behind it undimmed, and
 * swallows the Home and Search keys.
 */
package cc.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmemex.R;

public class DialogProgress extends Dialog implements android.content.DialogInterface.OnKeyListener {
	private String msg;

	/**
	 * Leaves msg null and sets no key listener, so the layout's own text stays and no keys are
	 * filtered.
	 */
	public DialogProgress(Context context) {
		super(context);
	}

	public DialogProgress(Context context, int theme, String msg) {
		super(context, theme);
		this.msg = msg;
		setOnKeyListener(this);
		// A dimAmount of 0 with FLAG_DIM_BEHIND set leaves what lies behind at full brightness.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_webtask_progress_overlay);
		// Alpha 100 of 255 makes the background about 40% opaque.
		findViewById(R.id.dialog_bg_layout).getBackground().setAlpha(100);
		if (msg != null) {
			((TextView) findViewById(R.id.loading_txt)).setText(msg);
		}

	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true swallows these two keys; all others, Back included, get default handling.
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}

}
