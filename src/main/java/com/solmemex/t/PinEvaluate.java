/*
 * Screen for evaluating a user and tagging them with at most three impression labels. onCreate
 * parses the intent's data JSON, takes its user (or the logged-in user when absent) as the person
 * evaluated, and fills the header with avatar and nickname. Labels are fetched by that user's sex
 * and drawn as buttons in a grid; tapping one toggles its "value,key" string in results and
 * redraws. Submitting validates the text and label count, joins the selected keys, and sends them
 * with flag 1, leaving the screen on success.
 */
package com.solmemex.t;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cc.http.HttpResult;
import cc.util.ALog;
import cc.util.AppUtil;
import cc.util.JsonArrayAdapter;
import cc.util.ViewHolder;
import cc.widgets.CircleImageView;
import cc.widgets.MyButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinEvaluate extends BaseT {
	@ViewInject(R.id.evaluate_content_et)
	private EditText contentEt;
	/**
	 * touserid, fromuserid and sex are filled in initdetail.
	 */
	private long touserid;
	private long fromuserid;
	private int sex;

	private JSONObject data; // 评论参数
	private JSONObject eachUser; // 要评价的人
	private JSONObject user;
	private CircleImageView pin_evaluate_user_avatar_img; // 用户头像
	private TextView pin_evaluate_user_nickname_txt; // 用户名称

	@ViewInject(R.id.prefer_gridview)
	private GridView mGridView;

	/**
	 * Selected labels as "value,key" strings, the same form PreferAdapter builds, so contains and
	 * remove match.
	 */
	private List<String> results = new ArrayList<String>();
	/**
	 * Comma-joined keys built at submit time: results "kind,3" and "fun,7" give "3,7".
	 */
	private String prefers;
	private PreferAdapter mAdapter;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentarex_user_evaluate);
		initNaviHeadView();

		addTextViewByIdAndStr(R.id.navi_title_txt, "拼价");

		// 评论参数
		data = AppUtil.toJsonObject(getIntentString("data"));
		eachUser = data.optJSONObject("user");
		// Falls back to the logged-in user's info when data carries no user.
		user = AppUtil.isNull(eachUser) ? App.getUserInfo() : eachUser;

		init();

		doTask();

	}

	private void init() {
		pin_evaluate_user_avatar_img = (CircleImageView) findViewById(R.id.pin_avatar_user_img);
		pin_evaluate_user_nickname_txt = (TextView) findViewById(R.id.pin_evaluate_user_nickname_txt);
		initdetail();

	}

	private void initdetail() {
		fromuserid = App.getLoginUserId();
		// Read with optInt, so missing fields become 0; sex 1 picks the boy icon and border
		// colour, any other value the girl ones.
		touserid = user.optInt("id");
		sex = user.optInt("sex");

		pin_evaluate_user_nickname_txt.setText(user.optString("nickname"));
		if (1 == user.optInt("sex")) {
			display(pin_evaluate_user_avatar_img, user.optString("avatar"),
					R.drawable.icon_boy);
			pin_evaluate_user_avatar_img.setBorderColor(getResources()
					.getColor(R.color.icon_shouye_man));
		} else {
			display(pin_evaluate_user_avatar_img, user.optString("avatar"),
					R.drawable.icon_girl);
			pin_evaluate_user_avatar_img.setBorderColor(getResources()
					.getColor(R.color.icon_shouye_woman));

		}
	}

	@Override
	@OnClick({ R.id.evaluate_submit_txt })
	public void onClick(android.view.View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.evaluate_submit_txt:
			// Checks run in order: empty text, more than 100 characters, more than three labels.
			if (etIsNull(contentEt)) {
				toast("请输入您的评价");
			} else if (etTxt(contentEt).length() > 100) {
				toast("评价内容不多于100字");
			} else {
				if (results.size() > 3) {
					toast("好友印象选择只限三个标签");
				} else {
					StringBuffer sb = new StringBuffer();
					for (String s : results) {
						// Keeps the key part, so "kind,3" appends "3,".
						sb.append(s.split(",")[1]).append(",");
					}

					// Strips the trailing comma; with no labels selected prefers is an empty
					// string.
					prefers = StringUtils.removeEnd(sb.toString(), ",");

					hideKb();
					doTask(1); // 提交成功后关闭 (taskDone)
				}
			}
		}

	}

	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Flag 1 posts the evaluation with the id field of data; any other flag queries labels for
		// sex.
		if (flag == 1) {
			return HttpService.saveAssess(etTxt(contentEt), prefers,
					touserid, fromuserid, data.optInt("id")); // 提交评论...
		}

		return HttpService.queryLabel(sex); // 获取标签
	}

	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		// A null result is shown as the default network error. For flag 1, success goes back and
		// toasts, failure shows returnMsg. For the label request the payload is reparsed as a
		// JSONArray for a new adapter; a failed response does nothing.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (flag == 1) {
			if (result.isSuccess()) {
				goBack();
				toast("评价已提交");
			} else {
				toast(result.returnMsg);
			}
		} else {
			if (result.isSuccess()) {
				try {
					mAdapter = new PreferAdapter(INSTANCE, new JSONArray(result.payload.toString()));
					mGridView.setAdapter(mAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Draws each label as a button with a green background when its "value,key" string is already
	 * in results.
	 */
	private class PreferAdapter extends JsonArrayAdapter {

		public PreferAdapter(Activity context, JSONArray array) {
			super(context, array);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.t4_preference_cell,
						null);
			MyButton btn = ViewHolder
					.get(convertView, R.id.preference_item_btn);
			try {
				JSONObject each = (JSONObject) getItem(position);
				final String text = each.optString("value") + "," + each.optString("key");
				btn.setText(text.split(",")[0]);
				boolean exist = results.contains(text); // 列表是否存在
				btn.setBackgroundResource(exist ? R.drawable.btn_prefer_green : R.drawable.btn_prefer_empty);
				if (exist) {
					if (!results.contains(text))
						results.add(text);
					btn.setTextColor(AppUtil.getColorStateList(R.color.black));
				} else {
					btn.setTextColor(AppUtil.getColorStateList(R.color.black));
				}

				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						btnTap(text);
					}
				});

			} catch (Exception e) {
				ALog.e(e);
			}
			return convertView;
		}
	}

	/**
	 * Toggles membership without a limit; the three-label cap is enforced only when submitting.
	 */
	private void btnTap(String text) {

		if (results.contains(text)) {
			results.remove(text);
		} else {
			results.add(text);
		}

		mAdapter.notifyDataSetChanged();
	}

}
