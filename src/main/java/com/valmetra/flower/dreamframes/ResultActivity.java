package com.valmetra.flower.dreamframes;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

public class ResultActivity extends Activity {

	// Shows the framed picture whose path the edit screen hands on in IMAGE_DATA.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);

		ImageView resultImage = (ImageView) findViewById(R.id.resultImage);
		// The extra is the file path that saveToGallery read back from the media store; it is
		// decoded at its saved size.
		resultImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("IMAGE_DATA")));
	}
}
