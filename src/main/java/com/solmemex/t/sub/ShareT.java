/*
 * Base activity for sharing to WeChat friends, WeChat Moments or Sina Weibo through ShareSDK.
 * pickShare shows a SharePicker at the bottom of rootView. The chosen type comes back in callBack,
 * which gets the platform, sets this class as its listener and shares the params from the matching
 * get*ShareParams method. Those methods return null here, so a subclass can override them.
 * showShare opens the OnekeyShare dialog with shareTitle, shareText and shareUrl instead. Results
 * from either path arrive in onComplete, onCancel or onError, which post a message to
 * shareHandler, and handleMessage shows a toast for the outcome.
 */
package com.solmemex.t.sub;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import cc.util.ALog;
import cc.widgets.SharePicker;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.solmemex.R;
import com.solmemex.t.BaseT;

import java.util.HashMap;

public class ShareT extends BaseT implements
		SharePicker.CallBackListener, PlatformActionListener, Handler.Callback {

	/**
	 * Must be set before pickShare, which uses it as the anchor for the picker popup.
	 */
	protected View rootView;

	protected String shareTitle;
	protected String shareText;
	protected String shareUrl;

	/**
	 * The Handler is created with this activity as its callback, so the SDK listener methods hand
	 * their results to handleMessage on the thread that built the activity.
	 */
	protected Handler shareHandler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with stopSDK in onDestroy.
		ShareSDK.initSDK(this);
	}

	protected void pickShare() {
		SharePicker share = new SharePicker(INSTANCE, this);
		share.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void callBack(SharePicker.TypeEnum type) {

		if (type == SharePicker.TypeEnum.WeChatFriend) {
			// 微信好友
			Platform inviteWeixinPlat = ShareSDK.getPlatform(this,
					Wechat.NAME);
			inviteWeixinPlat.setPlatformActionListener(this);
			Wechat.ShareParams inviteWeixinSp = getWechatShareParams();
			inviteWeixinPlat.share(inviteWeixinSp);
			inviteWeixinPlat.setPlatformActionListener(this);
		} else if (type == SharePicker.TypeEnum.WeChatMoments) {
			// 微信朋友圈
			Platform shareWeixinPlat = ShareSDK.getPlatform(this,
					WechatMoments.NAME);
			shareWeixinPlat.setPlatformActionListener(this);
			WechatMoments.ShareParams shareWeixinSp = getWechatMomentsShareParams();
			shareWeixinPlat.share(shareWeixinSp);
			shareWeixinPlat.setPlatformActionListener(this);
		} else if (type == SharePicker.TypeEnum.SinaWeiBo) {

			Platform shareSinaPlat = ShareSDK.getPlatform(this,
					SinaWeibo.NAME);
			// Single sign-on is switched on only for Weibo. The two WeChat branches do not set it.
			shareSinaPlat.SSOSetting(true);
			shareSinaPlat.setPlatformActionListener(this);
			SinaWeibo.ShareParams shareSinaSp = getSinaShareParams();
			shareSinaPlat.share(shareSinaSp);
			shareSinaPlat.setPlatformActionListener(this);
		}

		// Shown right after the share request is made, whatever the outcome, and before any
		// listener call arrives.
		toast(DEFAULT_TASK_TEXT);

	}

	protected WechatMoments.ShareParams getWechatMomentsShareParams() {
		return null;
	}

	protected Wechat.ShareParams getWechatShareParams() {
		return null;
	}

	protected SinaWeibo.ShareParams getSinaShareParams() {
		return null;
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		ALog.e("onComplete...");
		Message msg = new Message();
		// arg1 encodes the outcome (1 complete, 2 error, 3 cancel), arg2 carries the action code,
		// and obj holds the Platform, or the Throwable for errors.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		shareHandler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		ALog.e("onCancel...");
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		shareHandler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		ALog.e("onError..." + action + "---" + t.getMessage());
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		shareHandler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Case 2 never casts obj, because onError stores the Throwable there rather than a
		// Platform.
		String text = actionToString(msg.arg2);
		switch (msg.arg1) {
		case 1: {
			// 成功
			Platform plat = (Platform) msg.obj;
			String text1 = plat.getName() + " completed at " + text;
			text = "分享成功";
			toast(text);
		}
			break;
		case 2: {
			// 失败
			text = "分享失败";
			toast(text);
		}
			break;
		case 3: {
			// 取消
			Platform plat = (Platform) msg.obj;
			String text1 = plat.getName() + " canceled at " + text;
			text = "取消成功";
			toast(text);
		}
			break;
		}
		// Returning false lets the Handler run its own handleMessage as well, which the plain
		// Handler leaves empty.
		return false;
	}

	public String actionToString(int action) {
		String text = "UNKNOWN";
		// Codes map to names such as 9 to "ACTION_SHARE". Codes not listed, for example 3 or 4,
		// return "UNKNOWN".
		switch (action) {
		case 8: {
			text = "ACTION_USER_INFOR";
		}
			break;
		case 9: {
			text = "ACTION_SHARE";
		}
			break;
		case 5: {
			text = "ACTION_SENDING_DIRECT_MESSAGE";
		}
			break;
		case 6: {
			text = "ACTION_FOLLOWING_USER";
		}
			break;
		case 7: {
			text = "ACTION_TIMELINE";
		}
			break;
		case 1: {
			text = "ACTION_AUTHORIZING";
		}
			break;
		case 2: {
			text = "ACTION_GETTING_FRIEND_LIST";
		}
			break;
		}
		return text;
	}

	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	public void showShare() {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// 标题信息
		oks.setNotification(R.drawable.icon, getResources().getString(R.string.app_name));
		oks.setTitle(shareTitle);// 设置标题
		oks.setText(shareText);
		oks.setUrl(shareUrl);
		// With this activity as callback, results from the dialog come through the same
		// onComplete, onCancel and onError path as callBack.
		oks.setCallback(this);
		oks.setDialogMode();
		oks.show(this);
	}

}
