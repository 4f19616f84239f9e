package cc.widgets;

import android.content.Context;

import com.solmemex.R;

/**
 * 完善资料提示框：用法同CustomDialog，布局为dialog_ziliao_tankuang
 */
public class CustomDialogZiliaoTankuang {

	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context) {
			super(context, R.layout.dialog_ziliao_tankuang);
		}
	}
}
