/*
 * Shared activity base that adds login prompting, image URL resolution, distance and age
 * formatting, message sounds, push handling and an APK update flow on top of AppT. While an
 * activity is resumed, its pushHandler is the static ReceiverHandler.handler and, except in
 * SplashT, also PushHandler.handler; onPause clears both, so only the visible activity receives
 * push messages. A message with what 104 carries version info; a version above 2.0.0 builds an
 * APKUtil bound to downloadHandler. The user then either installs an already saved file or goes
 * from showNoticeDialog to showDownloadDialog, and downloadHandler tracks progress and installs
 * when done.
 */
package com.solmemex.t;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.AppCc;
import cc.AppT;
import cc.CS;
import cc.http.HttpResult;
import cc.util.ALog;
import cc.util.APKUtil;
import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.widgets.CustomDialogNoLogin;

import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.core.PushHandler;
import com.solmemex.t.my.user.LoginT;
import com.solmemex.t.sub.PhotoZoomPagerT;
import com.solmemex.t.sub.UserT;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseT extends AppT {
	/**
	 * Set by SplashT before handleNotificationOpen so the opener finishes itself and uses the
	 * alpha animation instead of the transition.
	 */
	protected boolean notifyOpenFromSplash;
	
	/**
	 * Created only when a 104 message reports a newer version; the update dialogs and
	 * downloadHandler dereference it, so they depend on that message arriving first.
	 */
	private APKUtil apkUtil;
	/**
	 * Holds whichever update prompt was shown last, so DOWN_OVER can dismiss it.
	 */
	private Dialog noticeDialog;
	private Dialog downloadDialog;
	/**
	 * Bound in showDownloadDialog and updated by downloadHandler on DOWN_UPDATE.
	 */
	private ProgressBar mProgress;
	/**
	 * version and apkUrl are filled from the 104 message; apkUrl goes through getImageUrl so a
	 * relative path becomes a server URL.
	 */
	private String version;
	private String apkUrl;
	private HttpResult result;
	protected NotificationManager notificationManager;
	/**
	 * Fixed ID, so each new-message notification reuses the same slot.
	 */
	private static final int notifiId = 11;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used by notifyNewMessage; subclasses can reach it as well.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public boolean isLogin() {
		return App.isLogin();
	}

	/**
	 * The prompt is asynchronous, so the returned value reflects the state before the user
	 * answers; a false result stays false even if they then log in.
	 */
	public boolean isLoginAndLogin() {
		if (!App.isLogin()) {
			askLogin();
		}
		return App.isLogin();
	}

	/**
	 * The positive button opens LoginT; the negative button only dismisses.
	 */
	private void askLogin() {
		CustomDialogNoLogin.Builder builder = new CustomDialogNoLogin.Builder(this);
		builder.setMessage("尚未登录，操作无法进行，现在就去？");
		builder.setPositiveButton("登录", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				open(LoginT.class);
			}
		});

		builder.setNegativeButton("暂不", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public String getImageUrl(String url) {
		if (!StringUtils.isBlank(url)) {
			if (!StringUtils.contains(url, HttpService.getServer()) && !StringUtils.contains(url, "http://")
					&& !StringUtils.contains(url, "https://")) {
				if (!StringUtils.contains(url, "upload")) {
					url = String.format("%s/upload/temp/%s", HttpService.getServer(), url);
				} else {
					url = String.format("%s%s", HttpService.getServer(), url);
				}
			}
		}
		return url;
	}

	/**
	 * Both display overloads pass the URL through getImageUrl before delegating to AppT.
	 */
	@Override
	public void display(ImageView imageView, String url) {
		super.display(imageView, getImageUrl(url));
	}

	@Override
	public void display(ImageView imageView, String url, int defaultId) {
		super.display(imageView, getImageUrl(url), defaultId);
	}

	/**
	 * Above 10000 shows whole kilometres (12345 gives 12km), above 1000 one decimal (1500 gives
	 * 1.5km, 10000 gives 10.0km), otherwise metres (800 gives 800m); zero or negative clears the
	 * text.
	 */
	public void displayDistance(TextView distanceTxt, int distance) {
		if (distance > 0) {
			if (distance > 10000)
				distanceTxt.setText(String.format("%.0fkm", distance / 1000f));
			else if (distance > 1000)
				distanceTxt.setText(String.format("%.1fkm", distance / 1000f));
			else
				distanceTxt.setText(String.format("%dm", distance));
		} else {
			distanceTxt.setText("");
		}
	}

	/**
	 * All paths travel as one string under "data"; index selects the page PhotoZoomPagerT opens
	 * on.
	 */
	public void lookImg(int index, String paths) {
		Intent intent = new Intent(INSTANCE, PhotoZoomPagerT.class);
		intent.putExtra("data", paths);
		intent.putExtra("selectedIndex", index);
		startActivity(intent);
	}

	public int getAge(JSONObject user) {
		String birthdayString = user.optString("birthday");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(DateUtil.parseToLong(birthdayString));
		// Counts calendar years plus one: a birth year 30 years before the current one gives 31.
		// Only a birth year at least two years ahead makes this negative, which then falls back to
		// 18.
		int age = Calendar.getInstance().get(Calendar.YEAR) - cal.get(Calendar.YEAR) + 1;
		if (age < 0)
			age = 18;
		return age;
	}

	/**
	 * Returns null when valid, meaning exactly 11 characters starting with '1'; otherwise an error
	 * message, with a separate one for blank input. Other characters are not checked.
	 */
	protected String checkMobile(String mobile) {
		return StringUtils.isBlank(mobile) ? "请输入手机号码"
				: mobile.length() == 11 && "1".equals(mobile.substring(0, 1)) ? null : "请输入正确得手机号码";
	}

	/**
	 * 获取预定义的数组
	 */
	public JSONArray getBaseDatas(String key) {
		// Loads the base data from shared preferences once and caches it in App.gBaseData; the
		// result is null when nothing is stored or the key is absent.
		if (App.gBaseData == null) {
			App.gBaseData = AppCc.getJsonObjectSp("SP_BASE_DATA");
		}
		return App.gBaseData == null ? null : App.gBaseData.optJSONArray(key);
	}

	public boolean haveMore(JSONObject payload) {
		boolean more = false;
		if (payload != null) {
			int page = payload.optInt("page");
			int pagesCount = payload.optInt("pagesCount");

			// Missing fields read as 0, so a payload without paging info yields false, as does a
			// null payload.
			if (page < pagesCount)
				more = true;
		}
		return more;
	}

	protected void notifyNewMessage(EMMessage message) {
		// Acts only while the app is in the foreground; the notification is posted and cancelled
		// at once under notifiId, then the sound plays.
		if(EasyUtils.isAppRunningForeground(this)) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(this.getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		
		 notificationManager.notify(notifiId, mBuilder.build());
		 notificationManager.cancel(notifiId);

			playSound(); 
		}
	}

	/**
	 * 播放提示音
	 */
	public void playSound() {
		// The do-not-disturb preference suppresses the sound entirely.
		if (AppCc.getSp("SET_NOT_DISTURB"))
			return;
		// Each call creates its own player, released on completion or after any of the caught
		// setup failures.
		MediaPlayer mp = new MediaPlayer();
		mp.reset();
		try {
			mp.setDataSource(this,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mp.prepare();
			// 播完释放
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mp.release();
		} catch (SecurityException e) {
			e.printStackTrace();
			mp.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mp.release();
		} catch (IOException e) {
			e.printStackTrace();
			mp.release();
		}
	}

	protected void onResume() {
		super.onResume();
		// Registering here and clearing in onPause keeps the static handlers pointing at the
		// visible activity only; SplashT never takes PushHandler.
		ReceiverHandler.handler = pushHandler;
		if (!(this instanceof SplashT)) {
			PushHandler.handler = pushHandler;
		}

	}

	protected void onPause() {
		super.onPause();
		ReceiverHandler.handler = null;
		if (!(this instanceof SplashT)) {
			PushHandler.handler = null;
		}
	}

	/**
	 * Hook for push message 103; empty here so subclasses can override it.
	 */
	protected void refreshSystemMsg() {

	};

	protected void pushMsgChange(JSONObject object) {
		JSONObject content = object.optJSONObject("custom_content");
		// Only type 8 content whose refId equals the logged-in user's ID is applied: value
		// replaces the cached user's coin field and the user info is saved back. A JSONException
		// is ignored.
		if (content != null && content.optInt("refId") == App.getLoginUserId()
				&& content.optInt("type") == 8) {
			int value = content.optInt("value");
			JSONObject user = App.getUserInfo();
			try {
				user.put("coin", value);
				App.setUserInfo(user.toString());
			} catch (JSONException e) {

			}
		}
	}

	public void handleNotificationOpen(JSONObject msg) {
		// Does nothing unless logged in. Applies any coin change, then opens T0T with the whole
		// message as a string under notifyData, clearing activities above it.
		if (isLogin()) {
			pushMsgChange(msg);

			Intent i = new Intent(this, T0T.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("notifyData", msg + "");
			startActivity(i);

			// Coming from the splash, the splash finishes itself so back navigation cannot return
			// to it.
			if (notifyOpenFromSplash) {
				finish();
				openAlpha();
			} else {
				openTransition();
			}
		}
	}

	public void open2User(JSONObject user) {
		if(AppUtil.isNull(user)){
			return ;
		}
		open(UserT.class, "data", user);
	}
	
	
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新版本 " + version + " 可供下载，是否现在就下载?");
		// 更新
		builder.setPositiveButton("点击下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 显示下载对话框
				if(StringUtils.isBlank(apkUrl)) {
					toast("下载地址无效");
				}
				else {
					showDownloadDialog();
				}
				
			}
		});
		// 稍后更新
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件版本更新");
		// Not cancelable, so it closes only through Cancel or when downloadHandler gets DOWN_OVER;
		// Cancel tells apkUtil to stop via intercept(true).
		builder.setCancelable(false);

		// 给下载对话框增加进度条
		View v = LayoutInflater.from(App.INSTANCE).inflate(R.layout.download_dialog_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);

		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态
				apkUtil.intercept(true);
			}
		});
		// The dialog and progress bar exist before downloadApk runs, so the first progress message
		// has a bar to update.
		downloadDialog = builder.create();
		downloadDialog.show();
		// 下载文件
		apkUtil.downloadApk();
	}

	/**
	 * Receives DOWN_UPDATE and DOWN_OVER, sent through the handler given to APKUtil; completion
	 * dismisses both dialogs, then installs.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case CS.DOWN_UPDATE:
				// 设置进度条位置
				mProgress.setProgress(apkUtil.getProgress());
				break;
			case CS.DOWN_OVER:
				// 安装文件
				if (noticeDialog != null) {
					noticeDialog.dismiss();
				}
				if (downloadDialog != null) {
					downloadDialog.dismiss();
				}
				apkUtil.installApk();
				break;

			default:
				break;
			}
		}
	};

	/** 版本号逐段按数字比较 ("2.0.10" 新于 "2.0.9"): a 新于 b 时为 true */
	protected static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		// The shorter version is padded with 0 and unparsable parts count as 0: 2.1 against 2.0.9
		// returns true at the second part, while 2.0 against 2.0.0 ends equal and returns false.
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? NumberUtils.toInt(x[i].trim()) : 0;
			int n = i < y.length ? NumberUtils.toInt(y[i].trim()) : 0;
			if (m != n)
				return m > n;
		}
		return false;
	}

	/**
	 * Dispatches on what: 101 coin update, 102 opening a notification, 103 system message refresh,
	 * 104 update check.
	 */
	private Handler pushHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ALog.e("baseT handleMessage...");
			if (msg.what == 101) {
				JSONObject object = AppUtil.toJsonObject(msg.getData().getString("content"));
				pushMsgChange(object);
			} else if (msg.what == 104) {
				// 检查新版本
				JSONObject res = AppUtil.toJsonObject(msg.getData().getString("content"));
				version = res.optString("version");
				apkUrl = getImageUrl(res.optString("downloadPath"));
				System.out.println(getImageUrl(res.optString("downloadPath")));

				// Versions equal to or below 2.0.0 are ignored.
				if (newer(version, "2.0.0")) {
					// 创建apkUtil
					apkUtil = new APKUtil(version, apkUrl, downloadHandler);
					// 是否放入sd卡
					if (!apkUtil.sdCardExist()) {
						// Without external storage the update cannot proceed; confirming only
						// shows a toast.
						alert("发现新版本，点击更新？", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								toast("请放入sd卡,以提供下载空间");
							}
						});
					} else { // 是否存在apk文件
						File existSaveFile = apkUtil.getSaveFile();
						// If the save file already exists, the download is skipped and install is
						// offered directly.
						if (existSaveFile.exists()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(INSTANCE);
							builder.setTitle("软件版本更新");
							builder.setMessage("新版本 " + version + " 已下载，是否现在就安装?");
							// 更新
							builder.setNeutralButton("点击安装", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									apkUtil.installApk();
								}
							});
							// 稍后更新
							builder.setPositiveButton("下次再说", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							noticeDialog = builder.create();
							noticeDialog.show();
						} else { // 否正常更新
							showNoticeDialog();
						}
					}
				}

			} else if (msg.what == 102) {
				JSONObject object = AppUtil.toJsonObject(msg.getData().getString("content"));
				handleNotificationOpen(object);
			} else if (msg.what == 103) {
				refreshSystemMsg();
			}

		};
	};

}
