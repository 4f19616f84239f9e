package cc;

import android.app.Application;
import android.content.SharedPreferences;

import cc.util.AppUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

/**
 * Application 基类: 偏好设置 (CS.SHARE_PREFER), 图片加载初始化
 */
public class AppCc extends Application {

	public static AppCc INSTANCE;

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	private static SharedPreferences sp() {
		return INSTANCE.getSharedPreferences(CS.SHARE_PREFER, MODE_PRIVATE);
	}

	public static String getSp(String key, String def) {
		return sp().getString(key, def);
	}

	public static float getSp(String key, float def) {
		return sp().getFloat(key, def);
	}

	/** 布尔设置, 默认 false */
	public static boolean getSp(String key) {
		return sp().getBoolean(key, false);
	}

	/** 从不返回 null: 没有或不是 JSON 时返回空对象 */
	public static JSONObject getJsonObjectSp(String key) {
		return AppUtil.toJsonObject(getSp(key, null));
	}

	public static void setSp(String key, String value) {
		sp().edit().putString(key, value).apply();
	}

	public static void setSp(String key, float value) {
		sp().edit().putFloat(key, value).apply();
	}

	public static void removeSp(String key) {
		sp().edit().remove(key).apply();
	}
}
