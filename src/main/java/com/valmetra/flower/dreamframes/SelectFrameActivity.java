/*
 * Shows one tappable image for each entry of FRAME_IDS in frameList, in array order. A tap stores
 * that drawable id as the frame on the shared application object. If the screen was started with
 * RE_SELECT true, it then just finishes; otherwise it opens the edit screen.
 */
package com.valmetra.flower.dreamframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SelectFrameActivity extends Activity {

	// The frames offered, in the order they show
	static final int[] FRAME_IDS = { R.drawable.frame1, R.drawable.frame2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_frame);

		// Sent by the edit screen's select-frame button, which waits for the new frame in onResume.
		final boolean reSelect = getIntent().getBooleanExtra("RE_SELECT", false);
		LinearLayout frameList = (LinearLayout) findViewById(R.id.frameList);

		// frameId is final so that each click listener captures its own id. Child index i in
		// frameList therefore picks FRAME_IDS[i], which the tests rely on.
		for (final int frameId : FRAME_IDS) {
			ImageView frameView = new ImageView(this);
			frameView.setImageResource(frameId);
			frameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((FlowerFramesApplication) getApplication()).setFrameId(frameId);
					if (reSelect) {
						finish();
					} else {
						startActivity(new Intent(SelectFrameActivity.this, EditImageActivity.class));
					}
				}
			});
			frameList.addView(frameView);
		}
	}
}
