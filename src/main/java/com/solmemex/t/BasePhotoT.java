/*
 * Lets a screen pick a photo from the camera or gallery and upload it. pickPhoto shows a popup,
 * and the chosen action returns through onActivityResult. That method gets a Bitmap, hands it to
 * setBitmap, compresses it to JPEG at quality 80 and starts task FLAG_UPLOAD_IMAGE. doTask posts
 * the bytes through HttpService.uploadImage. taskDone passes a successful payload to
 * setImageResponse. Subclasses override these two hooks, which do nothing here.
 */
package com.solmemex.t;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cc.CS;
import cc.http.HttpResult;
import cc.util.ALog;

import com.solmemex.R;
import com.solmemex.core.HttpService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 选择照片 (拍照/相册) 并上传 <br/>
 * 子类: setBitmap 预览, setImageResponse 得到服务器上的图片名
 */
public class BasePhotoT extends BaseT {

	/** 上传图片任务 */
	protected static final int FLAG_UPLOAD_IMAGE = 20;

	/** 图片最长边 */
	private static final int IMAGE_MAX_SIZE = 800;

	/**
	 * 弹出拍照/相册选择
	 */
	public void pickPhoto(int anchorViewId) {
		View view = inflateView(R.layout.popup_pick_photo);
		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setAnimationStyle(R.style.AnimBottom);
		popup.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every button, including cancel, first dismisses the popup. Cancel does nothing
				// else.
				popup.dismiss();
				if (v.getId() == R.id.item_popupwindows_camera) { // 拍照
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CS.CAMERA);
				} else if (v.getId() == R.id.item_popupwindows_Photo) { // 相册
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, CS.GALLERY);
				}
			}
		};
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(listener);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(listener);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(listener);
		View anchor = findViewById(anchorViewId);
		popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled pick or an empty result ends here without a toast.
		if (resultCode != RESULT_OK || intent == null) {
			return;
		}
		Bitmap bitmap = null;
		// The camera intent sets no output URI, so only the small thumbnail in the "data" extra
		// comes back.
		if (requestCode == CS.CAMERA && intent.getExtras() != null) { // 拍照返回缩略图
			bitmap = (Bitmap) intent.getExtras().get("data");
		} else if (requestCode == CS.GALLERY && intent.getData() != null) {
			bitmap = decode(intent.getData());
		}
		if (bitmap == null) {
			// The toast is only for the two photo request codes. Results for other request codes
			// that reach this point are ignored silently.
			if (requestCode == CS.CAMERA || requestCode == CS.GALLERY) {
				toast("无法读取图片");
			}
			return;
		}
		setBitmap(bitmap);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		executeWeb(FLAG_UPLOAD_IMAGE, "上传中...", out.toByteArray());
	}

	/** 读相册图片, 按最长边缩小 */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into outWidth and outHeight, without
			// allocating pixels.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles inSampleSize until the longest side divided by it is at most 800. Example:
			// for 3000x2000, 3000/1 and 3000/2 are too big, 3000/4 = 750 fits, so the decode is
			// about 750x500.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > IMAGE_MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// Any failure to open or decode the URI returns null, which onActivityResult reports
			// as unreadable.
			ALog.e(e);
			return null;
		}
	}

	/** 选到的图片 (预览) */
	public void setBitmap(Bitmap bitmap) {
	}

	/** 上传成功, url 为服务器上的图片名 */
	public void setImageResponse(String url) {
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		if (flag == FLAG_UPLOAD_IMAGE) {
			return HttpService.uploadImage((byte[]) params[0]);
		}
		// Other task flags fall through to the parent's doTask.
		return super.doTask(flag, params);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		// The payload is cast to String. A failed upload or a null result produces no callback.
		if (flag == FLAG_UPLOAD_IMAGE && result != null && result.isSuccess()) {
			setImageResponse((String) result.payload);
		}
	}
}
