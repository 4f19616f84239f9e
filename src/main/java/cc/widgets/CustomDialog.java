package cc.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solmemex.R;

/**
 * 提示对话框：一段文字加确定/取消按钮，由Builder构建；未设置的按钮不显示
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private int layoutId;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this(context, R.layout.dialog_normal_layout);
		}

		protected Builder(Context context, int layoutId) {
			this.context = context;
			this.layoutId = layoutId;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context, R.style.dialog);
			View layout = LayoutInflater.from(context).inflate(layoutId, null);
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.message1)).setText(message);
			bindButton(dialog, (TextView) layout.findViewById(R.id.positiveButton1), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (TextView) layout.findViewById(R.id.negativeButton1), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void bindButton(final Dialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
