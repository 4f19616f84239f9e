package cc.widgets;

import android.content.Context;

import com.solmemex.R;

/**
 * 未登录提示框：用法同CustomDialog，布局为dialog_no_login
 */
public class CustomDialogNoLogin {

	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context) {
			super(context, R.layout.dialog_no_login);
		}
	}
}
