/*
 * Shows the statusofcharm layout as an explanation screen, with its title set in initNaviHeadView.
 */
package com.solmemex.t;

import android.os.Bundle;

import com.solmemex.R;

public class Statusofcharm  extends BaseT{
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "说明");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statusofcharm);
		initNaviHeadView();
	}
}
