/*
 * Start screen. Its button opens the gallery's pick action on external images. A successful pick
 * puts the chosen Uri in FaceProcessActivity's static uriFacePhoto, then starts that activity.
 */
package com.valraria.howold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

/**
 * The start screen: its one button picks a photo from the gallery and opens FaceProcessActivity on it.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.buttonPick).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The request code 1 is never read back; onActivityResult checks only the result code.
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The Uri is stored before startActivity because the new activity's Intent carries no
			// data.
			FaceProcessActivity.uriFacePhoto = data.getData();
			startActivity(new Intent(this, FaceProcessActivity.class));
		}
	}
}
