package com.valraria.howold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import stubs.MediaStoreProvider;
import stubs.ShadowFaceDetector;

@RunWith(RobolectricTestRunner.class)
public class FaceProcessActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Starts the app as a user does: the start screen's button, the gallery's answer with the photo,
	 * then FaceProcessActivity from the Intent that the start screen started, with the faces declared.
	 */
	static FaceProcessActivity start(String photo, float[]... faces) {
		ShadowFaceDetector.faces = faces;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.buttonPick).performClick();
		ShadowActivity shadow = shadowOf(main);
		Intent pick = shadow.getNextStartedActivity();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, photo);
		Uri uri = main.getContentResolver().insert(pick.getData(), row);
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return Robolectric.buildActivity(FaceProcessActivity.class, shadow.getNextStartedActivity()).setup().get();
	}

	private String photo() throws IOException {
		File file = folder.newFile("photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GRAY);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file.getPath();
	}

	private static View faceView(Activity activity) {
		return ((LinearLayout) activity.findViewById(R.id.LinearLayoutContent)).getChildAt(0);
	}

	private static Bitmap draw(View view) {
		Bitmap drawn = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		return drawn;
	}

	@Test
	public void pickedPhotoOpensFaceProcessActivity() throws IOException {
		FaceProcessActivity activity = start(photo());
		assertEquals(Uri.parse("content://media/external/images/media/1"), FaceProcessActivity.uriFacePhoto);
		assertEquals("MyView", faceView(activity).getClass().getSimpleName());
		assertTrue(((LinearLayout) activity.findViewById(R.id.LinearLayoutAdMob)).getChildAt(0) instanceof AdView);
	}
}
