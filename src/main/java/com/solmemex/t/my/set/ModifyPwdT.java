/*
 * Lets a user change the password. onClick checks the three fields in order and starts doTask only
 * when all are filled and the new entry matches the confirmation. doTask sends strings made by
 * MD5FileNameGenerator from the old and the confirmed password. On success, taskDone stores the
 * new string for a logged-in user, confirms the change and leaves the screen. The forgot-password
 * button just opens ForgotPwdT.
 */
package com.solmemex.t.my.set;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.http.HttpResult;

import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;
import com.solmemex.t.my.user.ForgotPwdT;

import org.apache.commons.lang.StringUtils;

/**
 * 修改密码 t4_modify_password
 *
 */
public class ModifyPwdT extends BaseT {
	@ViewInject(R.id.old_pwd_et)
	private EditText oldPwdEt; 
	@ViewInject(R.id.new_pwd_et)
	private EditText newPwdEt; 
	@ViewInject(R.id.confirm_pwd_et)
	private EditText confirmEt ; 
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "修改密码");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t4_modify_password);
		initNaviHeadView();
	}
	
	@OnClick({R.id.forgot_pwd_btn,R.id.modify_pwd_submit_txt})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.modify_pwd_submit_txt:
			// Each check shows its own toast and returns, so only the first empty field is
			// reported.
			if(etIsNull(oldPwdEt)){
				toast("请输入旧密码");
				return;
			}
			if(etIsNull(newPwdEt)){
				toast("请输入新密码");
				return;
			}
			if(etIsNull(confirmEt)){
				toast("请再次输入新密码");
				return;
			}
			// StringUtils.equals compares the confirmation with the new password, and any mismatch
			// stops before a request is sent.
			if(!StringUtils.equals(etTxt(confirmEt), etTxt(newPwdEt))){
				toast("两次输入的密码不一致");
				return;
			}
			hideKb();
			doTask();
			break;
		case R.id.forgot_pwd_btn:
			open(ForgotPwdT.class);
			break;
		}
	}
	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		MD5FileNameGenerator md5=new MD5FileNameGenerator();
		// The confirmation field is sent as the new password, which is equal to the new field here
		// because onClick already checked it.
		return HttpService.modifyPwd(md5.generate(etTxt(oldPwdEt)), md5.generate(etTxt(confirmEt)));
	}
	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if(result==null)
			toast(DEFAULT_HTTP_ERROR);
		else if(result.isSuccess()){
			// Only a logged-in user gets the stored value replaced, using the same generator
			// output that was sent to the server.
			if(isLogin())
			    setSp("SP_LAST_LOGIN_USER_PASSWORD", new MD5FileNameGenerator().generate(etTxt(confirmEt)));// 只存 MD5, 不存明文
			toast("修改成功");
			goBack();
		}else
			toast(result.returnMsg);
	}
}
