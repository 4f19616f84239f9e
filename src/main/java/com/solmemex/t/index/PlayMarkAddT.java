/*
 * Posts a check-in message. Submit requires non-empty content and a known location, then sends the
 * content through HttpService.checkIn. On success it returns the payload with result 200 and
 * closes.
 */
package com.solmemex.t.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.http.HttpResult;
import cc.util.AppUtil;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import org.json.JSONObject;

/**
 * 签到发信息
 */
public class PlayMarkAddT extends BaseT {
    @ViewInject(R.id.play_mark_content_et)
    private EditText contentEt;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "到此一游");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t0_play_mark_add);
        initNaviHeadView();

    }

    @OnClick(R.id.play_mark_submit_txt)
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.play_mark_submit_txt:
                if (etIsNull(contentEt)) {
                    toast("请输入内容");
                } else if (App.getLocation().getLatitude() == 0) {
                    toast("尚未获取您的坐标信息,请打开定位功能");
                } else {
                    // Hides the keyboard before the request starts.
                    hideKb();
                    doTask();
                }
                break;
        }
    }

    @Override
    public HttpResult doTask(int what, Object... objs) throws Exception {
        // Only the content text is passed. No coordinates are given in this call.
        return HttpService.checkIn(etTxt(contentEt));

    }

    @Override
    public void taskDone(int what, HttpResult result) {
        super.taskDone(what, result);

        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
        } else if (result.isSuccess()) {
            toast("签到成功");
            JSONObject jsonObject = AppUtil.toJsonObject((String) result.payload);

            // Hands the parsed payload back under "data" with result 200, then closes.
            setResult(200, new Intent().putExtra("data",
                    jsonObject.toString()));
            goBack();
        } else {
            toast(result.returnMsg);
        }
    }
}
