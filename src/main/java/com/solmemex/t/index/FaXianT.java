/*
 * Shows the discovery screen with three entry buttons. Check-in and like first require a login
 * through isLoginAndLogin, while nearby pins opens directly.
 */
package com.solmemex.t.index;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.BaseT;
import com.solmemex.t.T2T;

public class FaXianT extends BaseT {

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		
		addTextViewByIdAndStr(R.id.navi_title_txt, "发现");
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.t0_faxian);
		
		initNaviHeadView();
		
		//sex
		if(App.getUserInfo().optInt("sex") == 2){
			// Users whose sex is 2 get no like entry, since the button is hidden.
			hideViewId(R.id.faxian_zan_btn, true);
		}
		
	}
	
	@OnClick({R.id.faxian_checkin_btn, R.id.faxian_zan_btn, R.id.faxian_near_pin_btn})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.faxian_checkin_btn:
			if (isLoginAndLogin()) {
				open(PlayMarkT.class);
			}
			break;
		case R.id.faxian_zan_btn:
			if (isLoginAndLogin()) {
				open(T2T.class, "tabMode", false);
			}
			break;
		case R.id.faxian_near_pin_btn:
			open(NearPinLT.class);
			break;

		default:
			break;
		}
	}
}
