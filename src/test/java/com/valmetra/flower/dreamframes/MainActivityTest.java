/*
 * Tests the path from the start screen through the frame choice to the edit screen, with the tests
 * playing the gallery and camera apps through receiveResult. tapFrame follows the intent an
 * activity has just started to the select-frame screen and taps a frame; editScreenAfterFrame goes
 * on from there to the edit screen. Further tests cover choosing a new frame from the edit screen
 * and a cancelled pick.
 */
package com.valmetra.flower.dreamframes;

import static com.valmetra.flower.dreamframes.EditImageActivityTest.GREEN_FRAME;
import static com.valmetra.flower.dreamframes.EditImageActivityTest.RED_FRAME;
import static com.valmetra.flower.dreamframes.EditImageActivityTest.bitmapOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The start and the select-frame screen, with the gallery and camera apps answered by the tests. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * The phone's media store scans a file that an app of this SDK level hands to another app, and
	 * answers the Uri to hand on; this one answers the file's own Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * method and extras are not looked at: any call answers path's file Uri under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		/**
		 * The remaining methods are the ones ContentProvider requires; they do nothing and return
		 * empty answers.
		 */
		public boolean onCreate() {return true;}
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {return null;}
		public String getType(Uri uri) {return null;}
		public Uri insert(Uri uri, ContentValues values) {return null;}
		public int delete(Uri uri, String selection, String[] args) {return 0;}
		public int update(Uri uri, ContentValues values, String selection, String[] args) {return 0;}
	}

	/**
	 * JUnit makes a new test object for each test method, so each test starts with a fresh
	 * MainActivity that setup has brought to resumed.
	 */
	MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	/** Taps a frame on the select-frame screen that activity opened; gives that screen. */
	static SelectFrameActivity tapFrame(Activity activity, int index) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Resolving through the package manager checks that the intent reaches SelectFrameActivity
		// as the manifest declares it, and not just that it names that class.
		String handler = activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		assertEquals(SelectFrameActivity.class.getName(), handler);
		// Building from the same intent carries its extras, such as RE_SELECT, into the screen.
		SelectFrameActivity select = Robolectric.buildActivity(SelectFrameActivity.class, intent).setup().get();
		((LinearLayout) select.findViewById(R.id.frameList)).getChildAt(index).performClick();
		return select;
	}

	EditImageActivity editScreenAfterFrame(int index) {
		SelectFrameActivity select = tapFrame(main, index);
		Intent edit = shadowOf(select).getNextStartedActivity();
		return Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
	}

	@Test
	public void galleryPhotoAndTappedFrameOpenTheEditScreen() throws IOException {
		Uri picked = EditImageActivityTest.addToGallery(320, 470, Color.BLUE);
		main.galleryBtn.performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result carries the picked Uri as its data, which is where MainActivity reads it with
		// getData.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		EditImageActivity edit = editScreenAfterFrame(1);
		assertEquals(Color.BLUE, bitmapOf(edit.selectImage).getPixel(100, 100));
		assertEquals(GREEN_FRAME, bitmapOf(edit.frameImage).getPixel(0, 0));
	}

	@Test
	public void cameraShotAndTappedFrameOpenTheEditScreen() throws IOException {
		// Only this test registers MediaScanner, because only the camera intent hands a file Uri
		// to another app.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		main.cameraBtn.performClick();
		Intent shot = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the camera app: the photo is written to the Uri MainActivity put in EXTRA_OUTPUT.
		// No data intent is returned, because MainActivity uses its saved cameraUri.
		EditImageActivityTest.writePhoto(new FileOutputStream(output.getPath()), 320, 470, Color.YELLOW);
		shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);

		EditImageActivity edit = editScreenAfterFrame(0);
		assertEquals(Color.YELLOW, bitmapOf(edit.selectImage).getPixel(100, 100));
		assertEquals(RED_FRAME, bitmapOf(edit.frameImage).getPixel(0, 0));
	}

	@Test
	public void selectFrameButtonReturnsToTheEditScreenWithTheNewFrame() throws IOException {
		ActivityController<EditImageActivity> controller = EditImageActivityTest.openCameraPhoto(320, 470, Color.BLUE);
		EditImageActivity edit = controller.get();
		// The select-frame button starts the select-frame screen. After frame 1 is tapped, that
		// screen must finish without starting anything.
		edit.selectFrameBtn.performClick();
		SelectFrameActivity select = tapFrame(edit, 1);
		assertTrue(select.isFinishing());
		assertNull(shadowOf(select).getNextStartedActivity());

		// The edit screen must show frame2's green corner after it is paused and resumed.
		controller.pause().resume();
		assertEquals(GREEN_FRAME, bitmapOf(edit.frameImage).getPixel(0, 0));
	}

	@Test
	public void cancelledPickOpensNothing() {
		main.galleryBtn.performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// After a cancel, nothing is started, no Uri is stored, and the start screen stays open.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(((FlowerFramesApplication) main.getApplication()).getSelectedImageUri());
		assertFalse(main.isFinishing());
	}
}
