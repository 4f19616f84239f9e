/*
 * Shows one activity as a list header, with its comments as the list rows, and drives the actions
 * on it. onCreate draws the activity passed in "data" at once, then loads the detail through flag
 * 0. taskDone stores the fresh detail, redraws the header and then loads the comments with
 * FLAG_COMMENTS. The menu's apply, cancel and close actions, and any child screen that returns
 * 200, set this screen's own result to 200 and reload the detail. The comment screen opens in two
 * ways: to post a new comment, or to reply to a tapped comment. The share hooks fill every
 * platform's parameters from the title and remark kept by showPin.
 */
package com.solmemex.t.index;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.http.HttpResult;
import cc.util.AppUtil;
import cc.util.DateUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;
import cc.widgets.CircleImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.easemob.activity.ChatActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.adapter.PinAllAdapter;
import com.solmemex.t.dialog.PinMenuPopView;
import com.solmemex.t.sub.JuBaoT;
import com.solmemex.t.sub.ShareT;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 活动详情: 活动 (PinAllAdapter 详情模式) 和评论 <br/>
 * 评论/回复 (PinCommentT), 菜单 (举报, 报名/取消报名, 关闭, 聊天), 分享, 发起人的报名管理 (ApplyLT) <br/>
 * data: 活动 JSON; 活动有变化时 setResult(200)
 */
public class PinDT extends ShareT implements PinMenuPopView.CallBackListener {

	/**
	 * Flags for executeWeb and doTask; flag 0 is the activity detail and goes to the default
	 * branch.
	 */
	private static final int FLAG_COMMENTS = 1, FLAG_APPLY = 2, FLAG_CANCEL_APPLY = 3, FLAG_CLOSE = 4;

	/**
	 * Request codes for the comment screen and the sign-up management screen; either one returning
	 * 200 triggers a reload.
	 */
	private static final int REQ_COMMENT = 300, REQ_APPLY_LIST = 301;

	/** JuBaoT 的类型: 活动 */
	private static final int JUBAO_TYPE_PIN = 1;

	@ViewInject(R.id.listview)
	private ListView mListView;

	private View headerView;

	/**
	 * Activity JSON, first taken from the intent and then replaced by each detail response.
	 */
	private JSONObject data;

	private PinAllAdapter pinAdapter;

	private CommentAdapter mAdapter;

	/** 第一次加载才算一次浏览 */
	private boolean visited;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "活动详情");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t0_pin_detail);
		initNaviHeadView();
		rootView = mListView;

		data = AppUtil.toJsonObject(getIntentString("data"));

		headerView = inflateView(R.layout.t0_index_pin_detail);
		// The header is added as not selectable, so taps on it do not reach onItemClick.
		mListView.addHeaderView(headerView, null, false);
		mAdapter = new CommentAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);
		pinAdapter = new PinAllAdapter(this);

		showPin();
		doTask();
	}

	/** 没有 user 的活动是自己的 (同 PinAllAdapter) */
	private boolean isOwner() {
		JSONObject user = data.optJSONObject("user");
		// A missing or empty user object counts as the logged-in user's own activity; otherwise
		// the ids are compared.
		return AppUtil.isNull(user) || user.optInt("id") == App.getLoginUserId();
	}

	private void showPin() {
		// The third argument puts the shared activity renderer in detail mode.
		pinAdapter.wrapPinInfo(headerView, data, true);
		if (isOwner()) {
			showViewById(R.id.pin_detail_contact_txt);
			// Only the organiser sees the sign-up management entry, labelled with the current
			// applyCount, e.g. 3 gives "报名管理(3)".
			addTextViewByIdAndStr(R.id.pin_detail_contact_txt, String.format("报名管理(%d)", data.optInt("applyCount")));
		} else {
			hideViewId(R.id.pin_detail_contact_txt, false);
		}
		// Cached here so the share hooks below can read them after each refresh.
		shareTitle = data.optString("title");
		shareText = data.optString("remark");
	}

	@Override
	@OnClick({ R.id.pin_detail_share_img, R.id.pin_detail_comment_img, R.id.pin_detail_menu_img,
			R.id.pin_detail_contact_txt })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pin_detail_share_img:
			pickShare();
			break;
		case R.id.pin_detail_comment_img:
			openComment(false, null);
			break;
		case R.id.pin_detail_menu_img:
			// The menu is built from ownership and the current status and applyStatus, so it
			// reflects the latest loaded detail.
			new PinMenuPopView(INSTANCE, this, isOwner(), data.optInt("status"), data.optInt("applyStatus"))
					.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.pin_detail_contact_txt:
			open(ApplyLT.class, REQ_APPLY_LIST, "data", data);
			break;
		}
	}

	/** 回复一条评论 */
	@OnItemClick(R.id.listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition is used because the header shifts positions by one; the adapter's own
		// getItem would return the wrong comment.
		openComment(true, (JSONObject) parent.getItemAtPosition(position));
	}

	private void openComment(boolean replyMode, JSONObject comment) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("activityId", data.optInt("id"));
		args.put("replyMode", replyMode);
		// A new comment has no target, so "data" is sent only in reply mode.
		if (comment != null)
			args.put("data", comment);
		open(PinCommentT.class, REQ_COMMENT, args);
	}

	@Override
	public void callBack(PinMenuPopView.TypeEnum type) {
		switch (type) {
		case JUBAO:
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("JUBAO_TYPE", JUBAO_TYPE_PIN);
			args.put("data", data);
			open(JuBaoT.class, args);
			break;
		case APPLY:
			doTask(FLAG_APPLY);
			break;
		case CANCLEAPPLY:
			doTask(FLAG_CANCEL_APPLY);
			break;
		case CLOSE:
			alertWithCancel("确定关闭该活动?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doTask(FLAG_CLOSE);
				}
			});
			break;
		case CHAT:
			// 发起人在报名管理里和每个报名的人聊
			if (isOwner())
				open(ApplyLT.class, REQ_APPLY_LIST, "data", data);
			else
				open(ChatActivity.class, "data", data.optJSONObject("user"));
			break;
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Every flag works on the id of the activity most recently loaded.
		int id = data.optInt("id");
		switch (flag) {
		case FLAG_COMMENTS:
			// Only the first page of comments is requested.
			return HttpService.getComments(id, 0);
		case FLAG_APPLY:
			return HttpService.applyActivity(id);
		case FLAG_CANCEL_APPLY:
			return HttpService.cancelApply(id);
		case FLAG_CLOSE:
			return HttpService.closeActivity(id);
		default:
			// Only the first detail request of this screen sends visit as true; reloads after
			// actions send false.
			boolean visit = !visited;
			visited = true;
			return HttpService.getActivityDetail(id, visit);
		}
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (!result.isSuccess()) {
			toast(result.returnMsg);
		} else if (flag == FLAG_COMMENTS) {
			mAdapter.fillNewData(AppUtil.toJsonObject((String) result.payload).optJSONArray("resultList"));
		} else if (flag == 0) {
			data = AppUtil.toJsonObject((String) result.payload);
			showPin();
			// Comments are fetched only after the detail arrives, so they always follow the
			// header's refresh.
			executeWeb(FLAG_COMMENTS);
		} else {
			// 报名, 取消报名, 关闭: 活动变了
			toast(result.returnMsg);
			setResult(200);
			// Reloading flag 0 redraws the header and the comments after the change.
			executeWeb(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Passes a child's change on to the caller and refreshes this screen; other result codes
		// change nothing.
		if (resultCode == 200) {
			setResult(200);
			executeWeb(0);
		}
	}

	@Override
	protected Wechat.ShareParams getWechatShareParams() {
		return shareParams(new Wechat.ShareParams());
	}

	@Override
	protected WechatMoments.ShareParams getWechatMomentsShareParams() {
		return shareParams(new WechatMoments.ShareParams());
	}

	@Override
	protected SinaWeibo.ShareParams getSinaShareParams() {
		return shareParams(new SinaWeibo.ShareParams());
	}

	/**
	 * One generic helper serves all three platforms, since each params type extends
	 * Platform.ShareParams.
	 */
	private <P extends Platform.ShareParams> P shareParams(P sp) {
		sp.setTitle(shareTitle);
		sp.setText(shareText);
		return sp;
	}

	private class CommentAdapter extends JsonArrayAdapter {

		public CommentAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.t0_pin_comment_cell, null);
			JSONObject each = (JSONObject) getItem(position);
			JSONObject user = each.optJSONObject("user");
			JSONObject replyUser = each.optJSONObject("replyUser");

			CircleImageView avatarImg = ViewHolder.get(convertView, R.id.user_avatar_img);
			display(avatarImg, user.optString("avatar"), R.drawable.avatar_default);
			addTextViewByIdAndStr(convertView, R.id.user_name_txt, user.optString("nickname"));
			addTextViewByIdAndStr(convertView, R.id.comment_time_txt, DateUtil.showDetailTime(each.optLong("createTs")));
			// A reply is prefixed with the replied user's name: nickname "A" and content "ok" give
			// "回复A: ok"; a plain comment shows only its content.
			addTextViewByIdAndStr(convertView, R.id.comment_content_txt, replyUser == null ? each.optString("content")
					: String.format("回复%s: %s", replyUser.optString("nickname"), each.optString("content")));
			return convertView;
		}
	}
}
