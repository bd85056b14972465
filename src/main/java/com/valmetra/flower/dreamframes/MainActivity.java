/*
 * Starts the photo-to-frame flow: one button asks a gallery app to pick a photo, and the other
 * asks a camera app to write a shot to a fixed file. When the result is RESULT_OK,
 * onActivityResult stores the photo's Uri and its source on the shared application object, then
 * opens the frame-selection screen.
 */
package com.valmetra.flower.dreamframes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import java.io.File;

public class MainActivity extends Activity {

	/**
	 * onActivityResult tells the two results apart by these request codes. Any code other than
	 * PICK_FROM_GALLERY is handled as a camera result.
	 */
	static final int PICK_FROM_GALLERY = 1;
	static final int PICK_FROM_CAMERA = 2;

	Button galleryBtn, cameraBtn;

	// The file the camera app writes the shot to
	Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		galleryBtn	= (Button) findViewById(R.id.galleryBtn);
		cameraBtn	= (Button) findViewById(R.id.cameraBtn);

		galleryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_FROM_GALLERY);
			}
		});

		cameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				// mkdirs creates the public pictures folder if it is missing. Every shot is aimed
				// at the same camera.jpg in it.
				dir.mkdirs();
				cameraUri = Uri.fromFile(new File(dir, "camera.jpg"));
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				startActivityForResult(intent, PICK_FROM_CAMERA);
			}
		});
	}

	// A pick that comes back cancelled changes nothing.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		FlowerFramesApplication app = (FlowerFramesApplication) getApplication();
		if (requestCode == PICK_FROM_GALLERY) {
			app.setSelectedImage(data.getData(), false);
		} else {
			// The camera result is taken from cameraUri, which was set before the camera was
			// started, and not from data.
			app.setSelectedImage(cameraUri, true);
		}
		startActivity(new Intent(this, SelectFrameActivity.class));
	}
}
