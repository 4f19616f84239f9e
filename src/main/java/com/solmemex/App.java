/*
 * The application object for the app. At start-up it sets up the Baidu map SDK and reloads the
 * last city, coordinates and base data from shared preferences. It then starts Baidu push, Baidu
 * location and Baidu statistics, and queues the background fetches. Each fetch is a flag passed to
 * SimpleOperation along with this instance, which is the TaskDelegate. doTask runs the HttpService
 * call for that flag, and taskDone acts on the version-check and push-message results. Login state
 * is not stored as a flag: it is worked out from the user info JSON cached in preferences, where
 * an id of 0 means logged out. The app also logs in to the EaseMob chat server and then loads
 * groups, conversations, contacts and the blacklist.
 */
package com.solmemex;

import android.app.Notification;
import android.content.res.Resources;

import cc.AppCc;
import cc.http.HttpResult;
import cc.util.ALog;
import cc.util.AppUtil;
import cc.util.SimpleOperation;
import cc.util.TaskDelegate;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.solmemex.core.BaiduMapLocationListener;
import com.solmemex.core.HttpService;
import com.solmemex.core.PushHandler;
import com.solmemex.mode.TabMode;
import com.solmemex.t.ReceiverHandler;
import com.solmemex.util.Utils;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * application: 负责后台service初始化<br/>
 * 百度推送SDK
 * 
 */
public class App extends AppCc implements TaskDelegate {
	/** 绑定百度推送用户信息标记 */
	public static final int FLAG_BIND_BAIDU_PUSH_INFO = 13;

	/** 获取登录用户信息标记 */
	public static final int FLAG_FETCH_LOGIN_USERINFO = 11;

	/** 拉取基本数据 比如 城市数据或者其他数据  */
	public static final int FLAG_FETCH_BASE_DATA = 10;

	/** 上传用户位置标记 */
	public static final int FLAG_UPLOAD_USER_LOCATION = 12;
	
	/** 获取消息盒子标记 */
	public static final int FLAG_FETCH_PUSH_MSG = 15;
	
	/**
	 * Flag for the version check; taskDone passes a successful result to ReceiverHandler with code
	 * 104.
	 */
	public static final int FLAG_FETCH_CHECK_VERSION = 16;

	/**
	 * Set in onCreate, so it is null until the Application has been created.
	 */
	public static App INSTANCE;
	
	public static String gCity;
	public static TabMode indexTab;
	/** 未处理的推送消息 */
	public static JSONArray gPushMsgs;
	/**
	 * Starts from the SP_BASE_DATA preference and is replaced when a FLAG_FETCH_BASE_DATA request
	 * succeeds.
	 */
	public static JSONObject gBaseData;
	/**
	 * This field and the tab fields around it are set to null by clearCache, which runs on logout
	 * and on low memory.
	 */
	public static TabMode t3Tab0;
	public static TabMode t3Tab1;
	public static TabMode t3Tab2;
	
	public static BDLocation mLocation;
	public static LocationClient mLocClient;

	public static App getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Creates an empty BDLocation on first use, so callers get an object they can write
	 * coordinates into.
	 */
	public static BDLocation getLocation() {
		if (mLocation == null) {
			mLocation = new BDLocation();
		}
		
		return mLocation;
	}
	
	/**
	 * application 至指定任务, 一般用以初始化其他标记状态或者上传状态 <br/>
	 * 
	 * 维护:<br/>
	 * 初始化百度定位 <br/>
	 * 初始化百度推送, 用户登录成功 更新token register <br/>
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before the fetchDataByFlag calls below, because they go through
		// getInstance().
		INSTANCE = this;
		
		//在使用地图sdk组件前初始化，必须放在使用SDK组件前
		SDKInitializer.initialize(App.this);
		// Falls back to 上海 when no city has been saved yet.
		gCity = App.getSp("SP_LAST_LOCATION_CITY", "上海");
		
		// Uses 0f for latitude and longitude when no position has been saved.
		getLocation().setLatitude(App.getSp("SP_LAST_LOCATION_LAT", 0f));
		getLocation().setLongitude(App.getSp("SP_LAST_LOCATION_LNG", 0f));
		
		
		// view model 基础数据， 减少app启动初始请求
		gBaseData = App.getJsonObjectSp("SP_BASE_DATA");


		initBaiduPush();

		// 初始化定位
		startBaiduLocation();
		
		//baidu statistics
		StatService.setSessionTimeOut(30);
		// The same three statistics settings are applied again at the start of every doTask.
		StatService.setLogSenderDelayed(0);
		StatService.setAppChannel(App.this, "test", true); 
		StatService.setSendLogStrategy(App.this, SendStrategyEnum.APP_START, 0);
		
		// base data
		App.getInstance().fetchDataByFlag(FLAG_FETCH_BASE_DATA);
		
		// Runs whether or not a user is logged in; only the two fetches below depend on login.
		App.getInstance().fetchDataByFlag(FLAG_FETCH_CHECK_VERSION);
		
		// user info
		if (App.isLogin()) {
			// getUserMsg checks isLogin again, so this path simply queues the push-message fetch.
			App.getInstance().getUserMsg();
			App.getInstance().fetchDataByFlag(FLAG_FETCH_LOGIN_USERINFO);
		}
	}
	
	/**
	 * 初始化百度推送
	 */
	private void initBaiduPush() {
		// 初始化百度推送
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(App.this,"api_key"));

		// The notification layout and view ids are looked up by name at run time. getIdentifier
		// returns 0 for a name that does not exist.
		Resources resource = getResources();
		String pkgName = getPackageName();
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				getApplicationContext(), resource.getIdentifier(
						"notification_custom_builder", "layout", pkgName),
				resource.getIdentifier("notification_icon", "id", pkgName),
				resource.getIdentifier("notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		// Uses the application's own icon in the status bar.
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier("icon", "drawable",
				pkgName));
		// 推送高级设置，通知栏样式设置为下面的ID
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}


	/**
	 * 启动百度定位
	 */
	public void startBaiduLocation() {
		// Each call makes a new client and stores it in mLocClient, so stopBaiduLocation stops
		// only the client stored most recently.
		mLocClient = new LocationClient(App.this);
		mLocClient.registerLocationListener(new BaiduMapLocationListener());

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);   // 打开gps
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms

		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	public void stopBaiduLocation() {
		mLocClient.stop();
	}

	/**
	 * 用户登录信息 Cache
	 */
	public static void setUserInfo(String userInfo) {
		// Stores the raw JSON string; getUserInfo parses it back into an object when read.
		App.setSp("SP_LAST_LOGIN_USER_INFO", userInfo);
	}

	/**
	 * 当前登录用户信息
	 * 
	 * @return
	 */
	public static JSONObject getUserInfo() {
		return App.getJsonObjectSp("SP_LAST_LOGIN_USER_INFO");
	}

	/**
	 * 登陆用户的userId
	 * 
	 * @return
	 */
	public static int getLoginUserId() {
		// optInt gives 0 when there is no "id" key, and isLogin treats 0 as logged out.
		return getUserInfo().optInt("id");
	}

	/**
	 * 是否登录
	 * 
	 * @return
	 */
	public static boolean isLogin() {
		return getLoginUserId() != 0;
	}


	/**
	 * 执行指定任务 <br/>
	 * 拉取数据任务
	 * 
	 * @param flagType
	 */
	public void fetchDataByFlag(int flagType) {
		// Gives SimpleOperation the flag and this instance, whose doTask and taskDone below handle
		// it. No extra parameters are passed.
		SimpleOperation.execute( App.this, App.getInstance(), flagType, null, null);
	}

	/**
	 * 上传用户位置
	 */
	public void uploadUserLocation() {
		if (App.isLogin()) {
			fetchDataByFlag(FLAG_UPLOAD_USER_LOCATION);
		}
	}

	/**
	 * 拉取消息盒子内容
	 */
	public void getUserMsg() {
		if (App.isLogin()) {
			fetchDataByFlag(FLAG_FETCH_PUSH_MSG);
		}
	}

	/**
	 * bind baidu push info
	 * 
	 * @param baiduPushUserId
	 * @param baiduPushChannelId
	 */
	public void bindBaiduPushInfo(String baiduPushUserId,String baiduPushChannelId) {
		// The order must match doTask: params[0] is the push user id, params[1] the channel id,
		// and params[2] the login user id, boxed to Integer and cast back there.
		Object[] paras = { baiduPushUserId, baiduPushChannelId, getLoginUserId() };
		SimpleOperation.execute(App.this, App.getInstance(),FLAG_BIND_BAIDU_PUSH_INFO, null, paras);
	}





	/**
	 * 执行网络请求, 拉取数据等 <br/>
	 * 维护: <br/>
	 * 1. 添加FLAG <br/>
	 */
	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// 重置百度app统计的时间
		StatService.setSessionTimeOut(30);
		StatService.setLogSenderDelayed(0);
		StatService.setSendLogStrategy(App.this, SendStrategyEnum.APP_START, 0);
		// Only the push-message and version-check branches return their HttpResult. Every other
		// branch, and any unknown flag, ends at the final return null.
		if (flag == FLAG_FETCH_BASE_DATA) {
			HttpResult res = HttpService.getBaseData();
			if (res.isSuccess()) {
				// The payload is both parsed into memory and written to preferences, so the next
				// onCreate starts with fresh base data.
				gBaseData = AppUtil.toJsonObject((String) res.payload);
				App.setSp("SP_BASE_DATA", (String) res.payload);
			}
		} else if (flag == FLAG_FETCH_PUSH_MSG) {
			return HttpService.getMsg(0);
		} else if (flag == FLAG_FETCH_LOGIN_USERINFO) {
			HttpResult res = HttpService.getUserInfo(App.getLoginUserId());
			if (res.isSuccess()) {
				// Refreshes the cached user info, which isLogin and getLoginUserId read from.
				App.setUserInfo((String) res.payload);
			}
		} else if (flag == FLAG_UPLOAD_USER_LOCATION) {
			HttpService.uploadLocation();
		} else if (flag == FLAG_BIND_BAIDU_PUSH_INFO) {
			String pushUserId = (String) params[0];
			String pushChannelId = (String) params[1];
			HttpService.bindBaiduPushInfo(pushUserId, pushChannelId, (Integer) params[2]);
		} else if (flag == FLAG_FETCH_CHECK_VERSION) {
			// The version string "2.0.0" is passed as a fixed value.
			return HttpService.checkVersion("2.0.0");
		}
		return null;
	};

	/**
	 * 执行一次获取数据任务
	 * 
	 * @param opFlag
	 */
	public void doHttpTask(int opFlag) {
		// Does the same as fetchDataByFlag.
		SimpleOperation.execute(App.this, App.getInstance(), opFlag, null, null);
	}

	/**
	 * 任务完 回调方法 <br/>
	 * 可以用以解析 二级数据等 <br/>
	 * 维护: <br/>
	 * 1. case的序号只能增加不能改动 <br/>
	 */
	@Override
	public void taskDone(int flag, HttpResult result) {
		if (flag == FLAG_FETCH_CHECK_VERSION) {
			// The null check covers flags whose doTask branch returns nothing.
			if (result != null && result.isSuccess()) {
				ReceiverHandler.handleMessage(104, AppUtil.toJsonObject((String) result.payload).toString());
			}
		}else if (FLAG_FETCH_PUSH_MSG == flag && result != null && result.isSuccess()) {
			
			if (result.isSuccess()) {
				// The message array is kept in gPushMsgs first, then PushHandler is told with code
				// 103 that new messages are there.
				gPushMsgs = AppUtil.toJsonArray((String) result.payload);
				PushHandler.handleMessage(103, null);
			}
		}

	}

	/**
	 * 退出登录操作
	 */
	public static void logout() {
		// Runs before the user info is removed, so getLoginUserId still reads the id of the user
		// logging out when it builds the unbind request with empty push ids.
		App.getInstance().bindBaiduPushInfo("", "");
		// 清除用户Cache
		App.removeSp("SP_LAST_LOGIN_USER_INFO");
		// Removes the saved password along with the user info, and the steps below drop the
		// in-memory caches.
		App.removeSp("SP_LAST_LOGIN_USER_PASSWORD");
		App.gPushMsgs = null;
		clearCache();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Frees only the static caches that clearCache nulls.
		clearCache();
	}

	private static void clearCache() {
		gPushMsgs = null;
		indexTab = null;
		t3Tab0 = null;
		t3Tab1 = null;
		t3Tab2 = null;
	}
	
	public void loginEaseMob(){
		// The chat user name is the saved mobile number. When it is blank, login is skipped and
		// only an error is logged.
		final String currentUsername = getSp("SP_LAST_LOGIN_USER_MOBILE", "");
		if (StringUtils.isBlank(currentUsername)) {
			ALog.e("链接聊天服务器错误");
		}else{
			// Login runs asynchronously; the callbacks below handle its result.
			EMChatManager.getInstance().login(currentUsername, "222222", new EMCallBack() {

				@Override
				public void onSuccess() {
					 try {
                        // ** 第一次登录或者之前logout后,加载所有本地群和回话
                        EMGroupManager.getInstance().loadAllGroups();
                        // Local groups and conversations are loaded before contacts and groups are
                        // synced with the server.
                        EMChatManager.getInstance().loadAllConversations();
                        // 处理好友和群组
                        processContactsAndGroups();
					 } catch (Exception e) {
						ALog.e("取好友或者群聊失败");
						// Any failure in loading or syncing returns early and skips the nickname
						// update.
						return;
					 }
					 // The nickname comes from the cached user info; optString gives an empty
					 // string when the key is absent.
					 boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(App.getUserInfo().optString("nickname"));
					 if (!updatenick) {
	                     ALog.e("update current user nick fail");
					 }
				}

				@Override
				public void onProgress(int progress, String status) {
					
				}

				@Override
				public void onError(int code, final String message) {
					ALog.e("登录失败");
				}
				
			});
		}
		
	}
	
	   /**
     * 处理联系人和群组
     * @throws EaseMobException
     */
    private void processContactsAndGroups() throws EaseMobException{

        //demo中简单的处理成每次登陆都去获取好友username，开发者自己根据情况而定
        List<String> usernames = EMContactManager.getInstance().getContactUserNames();
        System.out.println("----------------" + usernames.toString());
        ALog.e("contacts size: " + usernames.size());
        // The blacklist is fetched from the server and then saved locally.
        List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
        EMContactManager.getInstance().saveBlackList(blackList);
        // Fetches the group list from the server; this is the last step of the sync done after
        // login.
        EMGroupManager.getInstance().getGroupsFromServer();
    }
}
