package stubs;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's native face detector, which Robolectric lacks: it finds the faces that
 * the run declares in {@link #faces}, each {mid point x, mid point y, eye distance}, and none unless
 * declared.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
	public static float[][] faces = {};

	@Implementation
	protected int fft_detect(Bitmap bitmap) {
		// The bitmap's pixels are ignored. Every declared face is reported, and its confidence is
		// fixed at 1.
		return faces.length;
	}

	@Implementation
	protected void fft_get_face(FaceDetector.Face face, int i) {
		ReflectionHelpers.setField(face, "mMidPointX", faces[i][0]);
		ReflectionHelpers.setField(face, "mMidPointY", faces[i][1]);
		ReflectionHelpers.setField(face, "mEyesDist", faces[i][2]);
		ReflectionHelpers.setField(face, "mConfidence", 1f);
	}
}
