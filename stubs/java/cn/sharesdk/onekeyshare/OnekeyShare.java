// Stand-in for ShareSDK's one-key share panel: no panel and no platform to pick here, so show()
// shares nothing and reports back at once through the callback with onCancel (platform Wechat,
// action Platform.ACTION_SHARE).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {

	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
	}

	public void setText(String text) {
	}

	public void setUrl(String url) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setDialogMode() {
	}

	public void show(Context context) {
		if (callback != null) {
			callback.onCancel(ShareSDK.getPlatform(context, Wechat.NAME), Platform.ACTION_SHARE);
		}
	}
}
