/*
 * Tests the profile editor MyInfoT: a text field edited through TextInputT, the birthday wheel
 * popup, and gallery picks for the avatar and the photo strip. Each test logs in as user 1 and
 * keeps that server row in me, from which saved values are read back. Images come from
 * pickFromGallery, which answers the popup's gallery pick with a content Uri backed by a freshly
 * written PNG. Uploads are awaited by polling the size of server.files. Saving is awaited with
 * waitFor on isFinishing, because the save completes after the click returns.
 */
package com.solmemex.t.my.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.widgets.wheel.WheelView;

import com.solmemex.App;
import com.solmemex.R;

import server.Server;
import testsupport.AppTest;

/**
 * Native graphics mode encodes and decodes real pixels, so the displayed avatar's bitmap has the
 * picked image's true width.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInfoTTest extends AppTest {

	private JSONObject me;

	@Before
	public void login() throws Exception {
		// me holds user 1's row as the server returns it; tests read saved fields from it after
		// the screen finishes.
		me = server.byId(1);
		App.setUserInfo(Server.show(me).toString());
	}

	@Test
	public void editsATextFieldAndTheBirthdayThenSaves() throws Exception {
		MyInfoT t = Robolectric.buildActivity(MyInfoT.class).setup().get();
		assertEquals("周末一起吃饭", ((TextView) t.findViewById(R.id.my_signatrue_txt)).getText().toString());

		// 签名 → TextInputT
		t.findViewById(R.id.my_signatrue_layout).performClick();
		// Clicking the signature row starts TextInputT for a result, and its intent carries the
		// field title.
		IntentForResult sent = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(TextInputT.class.getName(), sent.intent.getComponent().getClassName());
		assertEquals("签名", sent.intent.getStringExtra("title"));
		TextInputT input = Robolectric.buildActivity(TextInputT.class, sent.intent).setup().get();
		((EditText) input.findViewById(R.id.txt_input_et)).setText("只想吃火锅");
		// TextInputT returns its text with code 200 on the left navigation click. The test passes
		// that result back to MyInfoT, which updates the label.
		input.findViewById(R.id.navi_left_layout).performClick();
		assertEquals(200, shadowOf(input).getResultCode());
		shadowOf(t).receiveResult(sent.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		assertEquals("只想吃火锅", ((TextView) t.findViewById(R.id.my_signatrue_txt)).getText().toString());

		// 生日 → DatePicker: 选 1992 年, 点上方空白处确定
		t.findViewById(R.id.my_birthday_layout).performClick();
		idle();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) picker.getContentView().findViewById(R.id.year)).setCurrentItem(1992 - 1900);
		View content = picker.getContentView();
		// An ACTION_UP at y = -1, just above the content view, is the tap outside the wheels that
		// confirms the date.
		content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -1, 0));
		assertEquals("1992-05-01", ((TextView) t.findViewById(R.id.my_birthday_txt)).getText().toString());

		t.findViewById(R.id.navi_right_layout).performClick();
		// waitFor polls until the save completes and the activity finishes. Only then are the
		// server row and the App cache checked.
		waitFor(t::isFinishing);
		assertEquals(200, shadowOf(t).getResultCode());
		assertEquals("只想吃火锅", me.getString("signature"));
		assertEquals("1992-05-01", me.getString("birthday"));
		assertEquals("只想吃火锅", App.getUserInfo().getString("signature"));
		assertEquals("1992-05-01", App.getUserInfo().getString("birthday"));
	}

	@Test
	public void aPickedAvatarIsUploadedShownAndSaved() throws Exception {
		MyInfoT t = Robolectric.buildActivity(MyInfoT.class).setup().get();

		// The file count is taken before picking, so a finished upload shows up as the map growing
		// past it.
		int files = server.files.size();
		t.findViewById(R.id.my_avatar_img).performClick();
		pickFromGallery(t, 40, 30);
		waitFor(() -> server.files.size() > files);
		idle();

		Bitmap shown = ((BitmapDrawable) ((ImageView) t.findViewById(R.id.my_avatar_img)).getDrawable()).getBitmap();
		// A width of 40 matches the 40×30 bitmap written by pickFromGallery, which shows that the
		// picked image itself is displayed.
		assertEquals(40, shown.getWidth());

		t.findViewById(R.id.navi_right_layout).performClick();
		waitFor(t::isFinishing);
		String avatar = me.getString("avatar");
		// The saved avatar value is the key of the uploaded file in server.files.
		assertNotNull(server.files.get(avatar));
		assertEquals(avatar, App.getUserInfo().getString("avatar"));
	}

	@Test
	public void takesAtMostFivePhotos() throws Exception {
		// Four existing photos fill slots 0 to 3, so slot 4 shows the add image, as the next
		// assertion checks.
		me.put("photos", "a.jpg,b.jpg,c.jpg,d.jpg");
		App.setUserInfo(Server.show(me).toString());
		MyInfoT t = Robolectric.buildActivity(MyInfoT.class).setup().get();
		ImageView add = (ImageView) t.findViewById(R.id.my_photo4_img);
		assertEquals(R.drawable.myinfo_gallery_add, shadowOf(add.getDrawable()).getCreatedFromResId());

		int files = server.files.size();
		add.performClick();
		pickFromGallery(t, 40, 30);
		waitFor(() -> server.files.size() > files);
		idle();

		// 五张都是照片, 没有 "添加" 了
		for (int id : new int[] { R.id.my_photo0_img, R.id.my_photo1_img, R.id.my_photo2_img, R.id.my_photo3_img,
				R.id.my_photo4_img }) {
			ImageView photo = (ImageView) t.findViewById(id);
			assertEquals(View.VISIBLE, photo.getVisibility());
			// A null drawable also passes; the only thing ruled out is the add image.
			assertTrue(photo.getDrawable() == null || shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.myinfo_gallery_add);
		}

		t.findViewById(R.id.navi_right_layout).performClick();
		waitFor(t::isFinishing);
		String[] photos = me.getString("photos").split(",");
		// The four old names plus the new upload make 5, and the fifth entry must name a stored
		// file.
		assertEquals(5, photos.length);
		assertNotNull(server.files.get(photos[4]));
	}

	/** 弹出框里点 "从相册选择", 相册返回一张 w×h 的图片 (content Uri) */
	private void pickFromGallery(Activity t, int w, int h) throws Exception {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		IntentForResult pick = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// The PNG is kept in a temp file, and the supplier opens a new stream on each call, so
		// every reader starts at the beginning of the image.
		File file = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The Uri has content only through the supplier registered with the shadow content
		// resolver.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(t.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (Exception e) {
				// The supplier cannot throw checked exceptions, so a failed open is rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
		});
		// RESULT_OK with the Uri as data is the shape of a gallery pick result that MyInfoT reads.
		shadowOf(t).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}
}
