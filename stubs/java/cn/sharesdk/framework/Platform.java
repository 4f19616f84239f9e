// Stand-in for ShareSDK: a share target (WeChat, Moments, Weibo). Nothing is shared from here:
// share() reports back at once through the listener with onCancel(this, ACTION_SHARE).
package cn.sharesdk.framework;

public class Platform {

	public static final int ACTION_SHARE = 9;

	/** 分享的内容 */
	public static class ShareParams {

		public void setTitle(String title) {
		}

		public void setText(String text) {
		}
	}

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	/** params 可为 null */
	public void share(ShareParams params) {
		if (listener != null) {
			listener.onCancel(this, ACTION_SHARE);
		}
	}
}
