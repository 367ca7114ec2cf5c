/*
 * Robolectric tests that drive FaceProcessActivity the way a user does. start() clicks the start
 * screen's button, answers the gallery pick through the MediaStoreProvider stub and declares faces
 * to ShadowFaceDetector, then builds the activity from the Intent the start screen launched. The
 * tests then check the drawn face view, the save, share, process-again and try-another buttons,
 * face cropping, randomBetween and the content path lookup. Start reuses start() outside the
 * suite, so its steps must stay callable with any photo path and face list.
 */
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
		// Faces are set before any activity is built, so the detector stub already answers with
		// them when the activity is set up.
		ShadowFaceDetector.faces = faces;
		// The save and share paths write under the external storage directory, so it must read as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.buttonPick).performClick();
		ShadowActivity shadow = shadowOf(main);
		Intent pick = shadow.getNextStartedActivity();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, photo);
		// The first insert into a fresh provider answers id 1, which
		// pickedPhotoOpensFaceProcessActivity expects.
		Uri uri = main.getContentResolver().insert(pick.getData(), row);
		// This runs MainActivity.onActivityResult, which stores the Uri and starts
		// FaceProcessActivity; that start is read on the next line.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return Robolectric.buildActivity(FaceProcessActivity.class, shadow.getNextStartedActivity()).setup().get();
	}

	/**
	 * A plain 320 by 240 gray JPEG, so any other colour in the drawn view comes from the view
	 * itself.
	 */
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

	/**
	 * The canvas matches the photo's 320 by 240 size, so the pixel checks use photo coordinates.
	 */
	private static Bitmap draw(View view) {
		Bitmap drawn = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		return drawn;
	}

	@Test
	public void pickedPhotoOpensFaceProcessActivity() throws IOException {
		FaceProcessActivity activity = start(photo());
		assertEquals(Uri.parse("content://media/external/images/media/1"), FaceProcessActivity.uriFacePhoto);
		// Checked by simple name only, since no class reference is used here.
		assertEquals("MyView", faceView(activity).getClass().getSimpleName());
		assertTrue(((LinearLayout) activity.findViewById(R.id.LinearLayoutAdMob)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void labelsEachFace() throws IOException {
		// Two faces with the same eye distance, 40, side by side at x 100 and x 250 on y 100. The
		// fixed-pixel checks pin colours drawn around them.
		FaceProcessActivity activity = start(photo(), new float[] {100, 100, 40}, new float[] {250, 100, 40});
		Bitmap drawn = draw(faceView(activity));
		assertEquals(Color.WHITE, drawn.getPixel(60, 130));
		assertEquals(Color.rgb(0x20, 0x28, 0x40), drawn.getPixel(80, 70));
		assertEquals(Color.rgb(0x3F, 0x7F, 0xFF), drawn.getPixel(80, 40));
		assertEquals(Color.rgb(0xFF, 0x4F, 0xA0), drawn.getPixel(230, 40));
		// Orange need not sit at one exact pixel: it is counted over the 40 by 40 box x 100 to
		// 139, y 20 to 59, and one match is enough.
		int orange = 0;
		for (int x = 100; x < 140; x++) {
			for (int y = 20; y < 60; y++) {
				orange += drawn.getPixel(x, y) == Color.rgb(235, 114, 48) ? 1 : 0;
			}
		}
		assertTrue(orange > 0);
		// progressAge must land in the inclusive range 14 to 32.
		assertTrue(activity.progressAge >= 14 && activity.progressAge <= 32);
	}

	@Test
	public void noFaceShowsToast() throws IOException {
		// The view is drawn before the toast is read. With no faces declared, the latest toast
		// must be the apology.
		draw(faceView(start(photo())));
		assertEquals("Sorry, Couldn’t detect any faces.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWritesPanelAndShowsDialog() throws IOException {
		FaceProcessActivity activity = start(photo(), new float[] {100, 100, 40});
		File dir = new File(Environment.getExternalStorageDirectory(), "HowOld");
		// A plain file named HowOld blocks the folder, so the first save must fail with a toast
		// and no dialog.
		assertTrue(dir.createNewFile());
		activity.findViewById(R.id.Button01).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
		// Once the blocking file is deleted, the second click must create the folder, holding
		// exactly one Image-<digits>.jpg as wide as viewForSave.
		dir.delete();
		activity.findViewById(R.id.Button01).performClick();
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("Image-\\d+\\.jpg"));
		assertEquals(activity.findViewById(R.id.viewForSave).getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		assertEquals(activity.getString(R.string.save), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void shareWritesPanelAndSendsIt() throws IOException {
		FaceProcessActivity activity = start(photo(), new float[] {100, 100, 40});
		activity.findViewById(R.id.Button02).performClick();
		// fileName is a static on FaceProcessActivity naming the file the share click wrote.
		File file = new File(Environment.getExternalStorageDirectory(), "HowOld/" + FaceProcessActivity.fileName);
		assertEquals(activity.findViewById(R.id.viewForSave).getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
		// Sharing must go through a chooser that wraps an ACTION_SEND of that file as image/jpg.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpg", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void processAgainRebuildsFaceViewThenOpensMarket() throws IOException {
		FaceProcessActivity activity = start(photo(), new float[] {100, 100, 40});
		View first = faceView(activity);
		activity.findViewById(R.id.Button03).performClick();
		// Idling the main looper lets any work the click posted run before the view is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(first, faceView(activity));
		// The old face view is replaced, not added beside, so the content layout keeps one child.
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.LinearLayoutContent)).getChildCount());
		// No app resolves the market Intent yet, so the same click ends in this toast. After a
		// ResolveInfo is registered, the next click must start it.
		assertEquals("Could not open Android market, please install the market app", ShadowToast.getTextOfLatestToast());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valraria.howold"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
		activity.findViewById(R.id.Button03).performClick();
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void tryAnotherFinishes() throws IOException {
		FaceProcessActivity activity = start(photo());
		activity.findViewById(R.id.Buttontry).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cropsTheFaceFound() throws IOException {
		FaceProcessActivity activity = start(photo(), new float[] {100, 100, 40});
		// With eye distance 40, the crop must come back 120 by 120.
		Bitmap face = activity.checkFaceDefault(FaceProcessActivity.uriFacePhoto, 0);
		assertEquals(120, face.getWidth());
		assertEquals(120, face.getHeight());
		// Clearing the declared faces makes the same call return null.
		ShadowFaceDetector.faces = new float[0][];
		assertNull(activity.checkFaceDefault(FaceProcessActivity.uriFacePhoto, 0));
	}

	@Test
	public void randomBetweenRange() {
		FaceProcessActivity activity = new FaceProcessActivity();
		// Equal bounds must give that value, so both ends are inclusive. A lower bound above the
		// upper one must throw IllegalArgumentException.
		assertEquals(5, activity.randomBetween(5, 5));
		assertThrows(IllegalArgumentException.class, () -> activity.randomBetween(2, 1));
	}

	@Test
	public void pathLookupWithoutDataColumnThrowsAndClosesCursor() {
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		Uri uri = Uri.parse("content://other/1");
		RoboCursor cursor = new RoboCursor();
		// The cursor has no DATA column, only _id. The lookup must throw and still close the
		// cursor.
		cursor.setColumnNames(Collections.singletonList("_id"));
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
		assertThrows(IllegalArgumentException.class, () -> new FaceProcessActivity().getRealPathFromURI(activity, uri));
		assertTrue(cursor.isClosed());
	}
}
