package cc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.http.HttpResult;
import cc.util.SimpleOperation;
import cc.util.TaskDelegate;

import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solmemex.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 所有界面的基类: 标题栏, 打开界面, 异步任务, 偏好设置, 图片
 */
public class AppT extends Activity implements TaskDelegate, View.OnClickListener {

	public static final String DEFAULT_HTTP_ERROR = "访问失败,请稍后再试";

	public static final String NET_WORK_UNABLE = "网络不可用,请检查网络设置";

	public static final String DEFAULT_TASK_TEXT = SimpleOperation.DEFAULT_PROGRESS_TEXT;

	protected AppT INSTANCE = this;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ViewUtils.inject(this);
	}

	/** 标题栏: 左边返回, 右边按钮 (在setContentView之前调用时什么都不做) */
	protected void initNaviHeadView() {
		View left = findViewById(R.id.navi_left_layout);
		if (left != null) {
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}
		View right = findViewById(R.id.navi_right_layout);
		if (right != null) {
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onNaviRightClick(v);
				}
			});
		}
	}

	public void onNaviRightClick(View v) {
	}

	@Override
	public void onClick(View v) {
	}

	public void goBack() {
		finish();
		overridePendingTransition(R.anim.in_from_left, android.R.anim.slide_out_right);
	}

	public void exit() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ---------------- 打开界面 ----------------

	public void open(Class<?> cls) {
		open(cls, -1, Collections.<String, Object> emptyMap());
	}

	public void open(Class<?> cls, int requestCode) {
		open(cls, requestCode, Collections.<String, Object> emptyMap());
	}

	public void open(Class<?> cls, String key, Object value) {
		open(cls, -1, Collections.singletonMap(key, value));
	}

	public void open(Class<?> cls, int requestCode, String key, Object value) {
		open(cls, requestCode, Collections.singletonMap(key, value));
	}

	public void open(Class<?> cls, Map<String, Object> extras) {
		open(cls, -1, extras);
	}

	/** requestCode < 0 时不等结果 */
	public void open(Class<?> cls, int requestCode, Map<String, Object> extras) {
		Intent i = new Intent(this, cls);
		for (Map.Entry<String, Object> e : extras.entrySet()) {
			putExtra(i, e.getKey(), e.getValue());
		}
		if (requestCode < 0)
			startActivity(i);
		else
			startActivityForResult(i, requestCode);
		openTransition();
	}

	/** JSONObject 以字符串传递, 目标界面用 getIntentString + AppUtil.toJsonObject 读取 */
	private static void putExtra(Intent i, String key, Object value) {
		if (value == null || value instanceof String || value instanceof JSONObject)
			i.putExtra(key, value == null ? null : value.toString());
		else if (value instanceof Integer)
			i.putExtra(key, ((Integer) value).intValue());
		else if (value instanceof Boolean)
			i.putExtra(key, ((Boolean) value).booleanValue());
		else if (value instanceof Serializable)
			i.putExtra(key, (Serializable) value);
		else
			i.putExtra(key, value.toString());
	}

	public void alphaOpen(Class<?> cls, boolean finishSelf) {
		startActivity(new Intent(this, cls));
		if (finishSelf)
			finish();
		openAlpha();
	}

	public void openAlpha() {
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	public void openTransition() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	// ---------------- Intent 参数 ----------------

	public String getIntentString(String key) {
		return getIntent().getStringExtra(key);
	}

	public int getIntentInt(String key) {
		return getIntent().getIntExtra(key, 0);
	}

	public boolean getIntentBoolean(String key) {
		return getIntent().getBooleanExtra(key, false);
	}

	// ---------------- 偏好设置 (与 AppCc 同一文件) ----------------

	public String getSp(String key, String def) {
		return getSharedPreferences(CS.SHARE_PREFER, MODE_PRIVATE).getString(key, def);
	}

	public boolean getSp(String key, boolean def) {
		return getSharedPreferences(CS.SHARE_PREFER, MODE_PRIVATE).getBoolean(key, def);
	}

	public int getSp(String key, int def) {
		return getSharedPreferences(CS.SHARE_PREFER, MODE_PRIVATE).getInt(key, def);
	}

	public void setSp(String key, String value) {
		getSharedPreferences(CS.SHARE_PREFER, MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public void setSp(String key, boolean value) {
		getSharedPreferences(CS.SHARE_PREFER, MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}

	// ---------------- 对话框 ----------------

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void alert(String msg, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", ok).show();
	}

	public void alertWithCancel(String msg, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", ok)
				.setNegativeButton("取消", null).show();
	}

	// ---------------- 异步任务 ----------------

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		return null;
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
	}

	/** 执行 flag 0 任务, 显示进度框 */
	public void doTask() {
		doTask(0);
	}

	public void doTask(int flag) {
		executeWeb(flag, DEFAULT_TASK_TEXT);
	}

	/** progressText 为 null 时不显示进度框 */
	public void executeWeb(int flag, String progressText, Object... params) {
		SimpleOperation.execute(this, this, flag, progressText, params);
	}

	/** 不显示进度框 */
	public void executeWeb(int flag, Object... params) {
		SimpleOperation.execute(this, this, flag, null, params);
	}

	public boolean isNetOk() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// ---------------- 视图 ----------------

	public String etTxt(EditText et) {
		return et.getText().toString().trim();
	}

	public boolean etIsNull(EditText et) {
		return StringUtils.isBlank(etTxt(et));
	}

	public String tvTxt(TextView tv) {
		return tv.getText().toString().trim();
	}

	/** 没有该 TextView 时返回 "" */
	public String tvTxt(int viewId) {
		TextView tv = (TextView) findViewById(viewId);
		return tv == null ? "" : tvTxt(tv);
	}

	public boolean tvIsNull(int viewId) {
		return StringUtils.isBlank(tvTxt(viewId));
	}

	public void addTextViewByIdAndStr(int viewId, String text) {
		setText(findViewById(viewId), text);
	}

	public void addTextViewByIdAndStr(View parent, int viewId, String text) {
		setText(parent.findViewById(viewId), text);
	}

	public void addTextViewByIdAndStr(Map<Integer, String> idToText) {
		for (Map.Entry<Integer, String> e : idToText.entrySet())
			addTextViewByIdAndStr(e.getKey(), e.getValue());
	}

	public void addTextViewByIdAndStr(View parent, Map<Integer, String> idToText) {
		for (Map.Entry<Integer, String> e : idToText.entrySet())
			addTextViewByIdAndStr(parent, e.getKey(), e.getValue());
	}

	private static void setText(View v, String text) {
		if (v != null)
			((TextView) v).setText(text);
	}

	public void showViewById(int viewId) {
		showView(findViewById(viewId));
	}

	/** gone: true 为 GONE, false 为 INVISIBLE */
	public void hideViewId(int viewId, boolean gone) {
		hideView(findViewById(viewId), gone);
	}

	public void showView(View v) {
		if (v != null)
			v.setVisibility(View.VISIBLE);
	}

	public void hideView(View v, boolean gone) {
		if (v != null)
			v.setVisibility(gone ? View.GONE : View.INVISIBLE);
	}

	public void setImageResByResId(int viewId, int resId) {
		ImageView iv = (ImageView) findViewById(viewId);
		if (iv != null)
			iv.setImageResource(resId);
	}

	/** 点击交给 onClick(View) */
	public void addClickListener(int... viewIds) {
		for (int id : viewIds) {
			View v = findViewById(id);
			if (v != null)
				v.setOnClickListener(this);
		}
	}

	public View inflateView(int layoutId) {
		return getLayoutInflater().inflate(layoutId, null);
	}

	/** {宽, 高} 像素 */
	public int[] getScreen() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public void hideKb() {
		View v = getCurrentFocus();
		if (v != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	// ---------------- 图片 ----------------

	public void display(ImageView imageView, String url) {
		imageLoader.displayImage(url, imageView);
	}

	/** url 为空或加载失败时显示 defaultId */
	public void display(ImageView imageView, String url, int defaultId) {
		DisplayImageOptions opts = new DisplayImageOptions.Builder().showImageOnLoading(defaultId)
				.showImageForEmptyUri(defaultId).showImageOnFail(defaultId).cacheInMemory(true).cacheOnDisk(true)
				.build();
		imageLoader.displayImage(url, imageView, opts);
	}
}
