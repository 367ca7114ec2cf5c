/*
 * Command-line runner: reads the faces property as semicolon-separated "x,y,eyes" triples, starts
 * the app through FaceProcessActivityTest.start on the photo property, then saves the whole window
 * as a PNG. It prints where the image went and the latest toast, so a run with no detected faces
 * shows its message.
 */
package com.valraria.howold;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Start example, run by the README's start command: the host's part of starting the app on the photo
 * -Dphoto names, with the faces that -Dfaces declares ("x,y,eyes;x,y,eyes"). Draws the window to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// An unset property gives "", and splitting "" yields one empty string, so
		// declared[0].isEmpty() means no faces. For example, "100,100,40;250,100,40" gives two
		// rows.
		String[] declared = System.getProperty("faces", "").split(";");
		float[][] faces = new float[declared[0].isEmpty() ? 0 : declared.length][3];
		for (int i = 0; i < faces.length; i++) {
			// Each face needs at least three comma-separated numbers; fewer would overrun face[j].
			String[] face = declared[i].split(",");
			for (int j = 0; j < 3; j++) {
				faces[i][j] = Float.parseFloat(face[j]);
			}
		}
		View window = FaceProcessActivityTest.start(System.getProperty("photo"), faces).getWindow().getDecorView();
		// The decor view is already laid out by setup, so its width and height size the shot.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// The path is relative to the working directory, which must already contain target.
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window drawn to " + file.getAbsolutePath());
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}
}
