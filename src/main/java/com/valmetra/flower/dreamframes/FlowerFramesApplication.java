package com.valmetra.flower.dreamframes;

import android.app.Application;
import android.net.Uri;

public class FlowerFramesApplication extends Application {

	// The photo and the frame chosen on the start and select-frame screens, read by the edit screen.
	private Uri selectedImageUri = null;
	private boolean fromCamera;
	/**
	 * A drawable id from SelectFrameActivity.FRAME_IDS; stays 0 until a frame is tapped.
	 */
	private int frameId;

	public Uri getSelectedImageUri() {return selectedImageUri;}
	public boolean isFromCamera() {return fromCamera;}
	public int getFrameId() {return frameId;}

	/**
	 * A gallery photo is a media store content Uri; a camera shot is a file Uri.
	 */
	public void setSelectedImage(Uri uri, boolean fromCamera) {
		// The Uri and the flag are always set together, so they describe the same pick.
		this.selectedImageUri = uri;
		this.fromCamera = fromCamera;
	}

	public void setFrameId(int frameId) {this.frameId = frameId;}
}
