/*
 * Runs one TaskDelegate request off the main thread and hands the result back. The static execute
 * builds a task with a flag and optional progress text. onPreExecute shows a progress dialog when
 * text was given and the context is an Activity, doInBackground calls doTask, and onPostExecute
 * dismisses the dialog and passes the flag and result to taskDone. The same flag reaches both
 * delegate calls, so one delegate can tell several requests apart.
 */
package cc.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import cc.http.HttpResult;
import cc.widgets.DialogProgress;

import com.solmemex.R;

public class SimpleOperation extends AsyncTask<Object, Void, HttpResult> {

	public static final String DEFAULT_PROGRESS_TEXT = "获取数据中 ...";

	public String progressText = DEFAULT_PROGRESS_TEXT;

	private DialogProgress progressDialog;

	private final boolean showProgress;

	private final TaskDelegate delegate;

	private final int flag;

	private final Context activity;

	private SimpleOperation(TaskDelegate delegate, Context activity, int flag, String progressText) {
		this.delegate = delegate;
		this.activity = activity;
		this.flag = flag;
		// A null text means no dialog at all; any other text, even an empty one, shows a dialog.
		if (progressText == null) {
			showProgress = false;
		} else {
			showProgress = true;
			this.progressText = progressText;
		}
	}

	@Override
	protected void onPreExecute() {
		if (showProgress && activity instanceof Activity) {
			progressDialog = new DialogProgress(activity, R.style.dialog, progressText);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (showProgress) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	public static void execute(TaskDelegate delegate, Context activity) {
		SimpleOperation.execute(delegate, activity, 0, DEFAULT_PROGRESS_TEXT, (Object[]) null);
	}

	public static void execute(TaskDelegate delegate, Context activity, int flag, String progressText,
			Object... params) {
		SimpleOperation operation = new SimpleOperation(delegate, activity, flag, progressText);
		operation.execute(params);
	}

	@Override
	protected HttpResult doInBackground(Object... params) {
		HttpResult result = null;
		try {
			result = delegate.doTask(flag, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(final HttpResult result) {
		if (null != progressDialog)
			progressDialog.dismiss();

		delegate.taskDone(flag, result);
	}
}
