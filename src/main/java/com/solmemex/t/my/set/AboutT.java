/*
 * Shows the about screen with the running version, opens feedback and the three document pages,
 * and runs the update check. A tap on the version row starts doTask, and the server reply arrives
 * in taskDone. When the reply has a newer version, taskDone builds an APKUtil bound to nHandler.
 * The screen then warns that no SD card exists, offers to install an APK already saved, or asks
 * whether to download one. During a download nHandler moves the progress bar, and its completion
 * message closes both dialogs and installs the package.
 */
package com.solmemex.t.my.set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import cc.http.HttpResult;
import cc.util.APKUtil;
import cc.util.AppUtil;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.core.HttpService;
import com.solmemex.t.BaseT;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 我的/关于拼吧/ t4_about
 *
 */
public class AboutT extends BaseT {
	/**
	 * Both values are filled only in taskDone from the server reply, and the dialogs and the
	 * download read them afterwards, so they stay null until a check has returned an update.
	 */
	private String version,apkUrl;
	private Dialog noticeDialog,downloadDialog;
	private APKUtil apkUtil;
	private ProgressBar mProgress;
	/**
	 * 下载进度，下载完成
	 */
	private Handler nHandler=new Handler(){
		// Message 1 copies apkUtil's progress into the bar, and message 2 ends the download.
		// mProgress exists only after showDownloadDialog, so message 1 relies on that dialog being
		// built first.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mProgress.setProgress(apkUtil.getProgress());
				break;
			case 2:
				// Either dialog may not have been built yet, hence the null checks, and both are
				// closed before the installer starts.
				if(noticeDialog!=null)
				     noticeDialog.dismiss();
				if(downloadDialog!=null)
				     downloadDialog.dismiss();
				apkUtil.installApk();
				break;
			}
		};
	};
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "关于拼吧");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t4_about);
		initNaviHeadView();
		// The version shown here, the one sent in doTask and the one compared in taskDone are the
		// same literal, so all three must change together.
		addTextViewByIdAndStr(R.id.about_check_version_txt, String.format("当前版本%s", "1.1.8"));
	}
	
	@OnClick({R.id.about_check_version_layout, R.id.about_feedback_txt, R.id.aboue_jianjie_txt, R.id.aboue_shouce_txt, R.id.aboue_xieyi_txt, R.id.send_zan_count5_txt})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.about_feedback_txt:
			open(FeedbackT.class);
			break;
		case R.id.aboue_jianjie_txt:
			openDoc(12);
			break;
		case R.id.aboue_shouce_txt:
			openDoc(10);
			break;
		case R.id.aboue_xieyi_txt:
			openDoc(11);
			break;
		case R.id.about_check_version_layout:
			doTask();
			break;
		}
	}
	private void openDoc(int type){
		open(DocT.class,"type",type);
	}
	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		return HttpService.checkVersion("1.1.8");
	}
	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if(result==null)
			toast(DEFAULT_HTTP_ERROR);
		else if(result.isSuccess()){
			// A blank payload means there is no update; otherwise the payload is a JSON object
			// carrying version and downloadPath.
			if(StringUtils.isBlank((String) result.payload))
				toast("当前为最新版本");
			else
			{
				JSONObject res=AppUtil.toJsonObject((String) result.payload);
				version=res.optString("version");
				// The download path passes through getImageUrl before it is stored as apkUrl.
				apkUrl=getImageUrl(res.optString("downloadPath"));
				//判断版本号 (按段比数字)
				if(newer(version, "1.1.8")){
					// This is the only place nHandler is handed out, so any progress or completion
					// message it gets comes through this APKUtil.
					apkUtil=new APKUtil(version, apkUrl,nHandler);
					//需要下载
					if(!apkUtil.sdCardExist()){
						// Without an SD card the dialog's button only tells the user to insert
						// one, and no download starts.
						alert("发现新版本，点击更新？", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								toast("请放入sd卡,以提供下载空间");
							}
						});
					}//看看之前是不是下载过了
					else{
						// A file already present at APKUtil's save location is offered for install
						// without downloading it again.
						File existSaveFile=apkUtil.getSaveFile();
						if(existSaveFile.exists()){
							//询问需不需要安装
							AlertDialog.Builder builder = new AlertDialog.Builder(INSTANCE);
				    		builder.setTitle("软件版本更新");
				    		builder.setMessage("新版本 "+version+" 已下载，是否现在就安装?");
				    		builder.setNeutralButton("点击安装", new DialogInterface.OnClickListener() {//注意是setNeutralButton中间
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									apkUtil.installApk();
								}}
				    				);
							builder.setPositiveButton("下次再说", new DialogInterface.OnClickListener() {
			    			    	 @Override
			    			    	 public void onClick(DialogInterface dialog, int which) {
			    			    		 dialog.dismiss();
			    			    	 }
			    	    	} 
			    	    			);
			    		// The install prompt is kept in noticeDialog so that message 2 from
			    		// nHandler can close it too.
			    		noticeDialog = builder.create();
			    		noticeDialog.show();
						}else
						    showNoticeDialog();
					}
				}
				
			}
		}else
			toast(result.returnMsg);
	}
	private void showNoticeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新版本 "+version+" 可供下载，是否现在就下载?");
		builder.setPositiveButton("点击下载", new DialogInterface.OnClickListener() {//注意是setPositive
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A blank download URL stops here with a toast instead of opening the progress
				// dialog.
				if(StringUtils.isBlank(apkUrl))
					toast("下载地址无效");
				else
				    showDownloadDialog();
			}
		});
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
    	    @Override
    	     public void onClick(DialogInterface dialog, int which) {
    	            dialog.dismiss();
    	     }
    	    } 
    	    );
		noticeDialog = builder.create();
		noticeDialog.show();
	}
	private void showDownloadDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件版本更新");
		// Back cannot dismiss the progress dialog, so it closes through the Cancel button or
		// through nHandler's message 2.
		builder.setCancelable(false);
		final LayoutInflater inflater = LayoutInflater.from(App.INSTANCE);
		View v = inflater.inflate(R.layout.download_dialog_progress, null);
		// mProgress must be assigned before downloadApk runs at the end, because nHandler's
		// message 1 writes into it.
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog closes at once, and apkUtil.intercept(true) is the call that asks the
				// running download to stop.
				apkUtil.intercept(true);//拦截
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		apkUtil.downloadApk();
		
    }
}
