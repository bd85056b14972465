/*
 * Drives the edit screen under Robolectric with native graphics, so bitmaps hold real pixels that
 * can be read. Helpers write one-colour PNG photos into the media store or a cache file, set the
 * shared photo and frame on the application, and build the activity. Other helpers read a view's
 * bitmap, its image matrix, or the colour a filter makes of one pixel. The tests check photo
 * downsampling and frame scaling, drag and pinch, rotation, the effect dialog and hue slider, and
 * saving with OK.
 */
package com.valmetra.flower.dreamframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The edit screen on Robolectric's 320x470 screen, with real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {

	/**
	 * These are the corner colours that frame1 and frame2 show at pixel (0,0). MainActivityTest
	 * also uses them.
	 */
	static final int RED_FRAME = 0xFFE53935, GREEN_FRAME = 0xFF43A047;

	FlowerFramesApplication app = (FlowerFramesApplication) RuntimeEnvironment.getApplication();

	/** Writes a photo of one colour as a PNG. */
	static void writePhoto(OutputStream out, int width, int height, int color) throws IOException {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		// writePhoto closes the stream itself, so each caller passes a freshly opened stream and
		// must not use it afterwards.
		out.close();
	}

	/** Adds a photo to the phone's media store, where the gallery app finds it, and gives its Uri. */
	static Uri addToGallery(int width, int height, int color) throws IOException {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
		// Only a display name is set. The insert gives a new content Uri, and openOutputStream
		// then writes the photo's file behind it.
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		writePhoto(resolver.openOutputStream(uri), width, height, color);
		return uri;
	}

	static Bitmap bitmapOf(ImageView view) {
		// Assumes the view holds a BitmapDrawable; any other drawable makes the cast throw
		// ClassCastException.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** The colour that a filter makes of one colour. */
	static int filtered(ColorFilter filter, int color) {
		Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		pixel.eraseColor(color);
		Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(filter);
		// Drawing a single pixel through a Paint that carries the filter gives the filtered colour
		// without needing a view or a screen.
		new Canvas(out).drawBitmap(pixel, 0, 0, paint);
		return out.getPixel(0, 0);
	}

	static ActivityController<EditImageActivity> openCameraPhoto(int width, int height, int color) throws IOException {
		FlowerFramesApplication app = (FlowerFramesApplication) RuntimeEnvironment.getApplication();
		File photo = new File(app.getCacheDir(), "shot.png");
		writePhoto(new FileOutputStream(photo), width, height, color);
		// Marks the photo as a camera shot with a file Uri, as MainActivity does, and sets frame1
		// before setup runs onCreate.
		app.setSelectedImage(Uri.fromFile(photo), true);
		app.setFrameId(R.drawable.frame1);
		// setup runs create, start and resume. The returned controller can later pause and resume
		// the same activity.
		return Robolectric.buildActivity(EditImageActivity.class).setup();
	}

	static float[] valuesOf(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	static MotionEvent touch(int action, float... xy) {
		// xy holds x,y pairs, one per pointer; a trailing odd value is dropped by the integer
		// division. For example, (100,100,105,100) makes two pointers with ids 0 and 1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Both times are 0, meta and button states are 0, precision is 1x1, and device, edge
		// flags, source and flags are 0. Only the action, the pointer count and the coordinates
		// vary.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void opensGalleryAndCameraPhotosDownsampledUnderTheScaledFrame() throws IOException {
		// 640x940 samples by 2 on both axes; 1280x940 by 2, the ratio of the axis closer to the screen.
		app.setSelectedImage(addToGallery(640, 940, Color.BLUE), false);
		app.setFrameId(R.drawable.frame1);
		EditImageActivity gallery = Robolectric.buildActivity(EditImageActivity.class).setup().get();
		Bitmap photo = bitmapOf(gallery.selectImage);
		// On the 320x470 screen, 640/320 and 940/470 both give 2, so the photo loads at 320x470.
		assertEquals(320, photo.getWidth());
		assertEquals(470, photo.getHeight());
		assertEquals(Color.BLUE, photo.getPixel(100, 100));

		EditImageActivity camera = openCameraPhoto(1280, 940, Color.YELLOW).get();
		photo = bitmapOf(camera.selectImage);
		// 1280/320 = 4 and 940/470 = 2, and the sample size follows the smaller ratio, 2. That
		// gives 1280/2 = 640 wide.
		assertEquals(640, photo.getWidth());
		assertEquals(Color.YELLOW, photo.getPixel(100, 100));

		// The 60x90 frame scaled to the screen's height
		Bitmap frame = bitmapOf(camera.frameImage);
		// Scaling 60x90 to a height of 470 gives a width of 60*470/90 = 313.3, kept as 313. The
		// centre pixel (156,235) is transparent, so the photo shows through there.
		assertEquals(313, frame.getWidth());
		assertEquals(470, frame.getHeight());
		assertEquals(RED_FRAME, frame.getPixel(0, 0));
		assertEquals(Color.TRANSPARENT, frame.getPixel(156, 235));
	}

	@Test
	public void dragMovesAndPinchZoomsThePhoto() throws IOException {
		ImageView image = openCameraPhoto(320, 470, Color.BLUE).get().selectImage;
		// A drag from (10,10) to (30,50) must shift the photo by (20,40).
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 50));
		assertEquals(20f, valuesOf(image)[Matrix.MTRANS_X], 0.01f);
		assertEquals(40f, valuesOf(image)[Matrix.MTRANS_Y], 0.01f);

		// A second finger 5 pixels away is ignored: the move still drags by the first finger.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		image.dispatchTouchEvent(touch(secondDown, 100, 100, 105, 100));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 100));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
		assertEquals(1f, valuesOf(image)[Matrix.MSCALE_X], 0.01f);

		// Fingers 100 apart spread to 200 double the scale.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		image.dispatchTouchEvent(touch(secondDown, 100, 100, 200, 100));
		// The finger gap grows from 200-100 = 100 to 250-50 = 200. The ratio 200/100 = 2 must
		// become the scale on both axes.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		assertEquals(2f, valuesOf(image)[Matrix.MSCALE_X], 0.01f);
		assertEquals(2f, valuesOf(image)[Matrix.MSCALE_Y], 0.01f);
	}

	@Test
	public void rotateButtonsTurnThePhotoFiveDegreesAboutTheScreenCentre() throws IOException {
		EditImageActivity activity = openCameraPhoto(320, 470, Color.BLUE).get();
		activity.rightRotateBtn.performClick();
		float[] values = valuesOf(activity.selectImage);
		// atan2(skew y, scale x) reads the rotation angle out of the matrix. One right turn gives
		// +5 degrees; then two left turns give a net -5.
		assertEquals(5.0, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 0.01);
		activity.leftRotateBtn.performClick();
		activity.leftRotateBtn.performClick();
		values = valuesOf(activity.selectImage);
		assertEquals(-5.0, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 0.01);

		// The screen centre (160,235) must map back onto itself, which shows that every turn
		// pivots there.
		float[] centre = { 160, 235 };
		activity.selectImage.getImageMatrix().mapPoints(centre);
		assertEquals(160f, centre[0], 0.01f);
		assertEquals(235f, centre[1], 0.01f);
	}

	@Test
	public void effectDialogSetsTheFilterAndTheSliderTurnsTheHue() throws IOException {
		EditImageActivity activity = openCameraPhoto(320, 470, Color.BLUE).get();
		String[] names = { "Clear effect", "Grayscale", "Sepia", "Color Effect" };
		// These are the expected colours at pixel (0,0) of each row's icon, in the same order as
		// names.
		int[] icons = { 0xFFCFD8DC, 0xFF808080, 0xFFB07D4F, 0xFF9C27B0 };
		ColorFilter[] filters = new ColorFilter[4];
		for (int i = 0; i < 4; i++) {
			activity.effectBtn.performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			ListView list = (ListView) shadowOf(dialog).getView();
			View item = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) item.findViewById(R.id.effectName)).getText().toString());
			assertEquals(icons[i], bitmapOf((ImageView) item.findViewById(R.id.effectIcon)).getPixel(0, 0));
			// Clicking row i must close the dialog and leave that effect's filter on the photo,
			// which is recorded in filters[i].
			list.performItemClick(item, i, i);
			assertFalse(dialog.isShowing());
			filters[i] = activity.selectImage.getColorFilter();
		}
		assertNull(filters[0]);
		// Equal channels show that grayscale removed red's hue, and the sepia result shows a warm
		// tint on white.
		assertEquals(Color.rgb(54, 54, 54), filtered(filters[1], Color.RED));
		assertEquals(Color.rgb(255, 242, 209), filtered(filters[2], Color.WHITE));

		assertEquals(View.VISIBLE, activity.effectLayout.getVisibility());
		// After Color Effect is chosen, the hue panel is shown with its slider at 255.
		assertEquals(255, activity.seekbar.getProgress());
		activity.seekbar.setProgress(0);
		// Moving the slider away and back to 255 must give a filter that leaves pure red
		// unchanged.
		activity.seekbar.setProgress(255);
		assertEquals(Color.RED, filtered(activity.selectImage.getColorFilter(), Color.RED));
		// 170 steps past 255 must move red toward green. For scale, adjustHue(170) turns by
		// 170*180/255 = 120 degrees.
		activity.seekbar.setProgress(255 + 170);
		int turned = filtered(activity.selectImage.getColorFilter(), Color.RED);
		assertTrue(Color.green(turned) > Color.red(turned));
		activity.effectOk.performClick();
		assertEquals(View.GONE, activity.effectLayout.getVisibility());
	}

	@Test
	public void okSavesThePhotoUnderTheFrameAndOpensIt() throws IOException {
		EditImageActivity activity = openCameraPhoto(320, 470, Color.BLUE).get();
		activity.effectBtn.performClick();
		ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Row 1 is Grayscale. No view is needed to pick it.
		list.performItemClick(null, 1, 1);
		activity.okBtn.performClick();
		// Idling runs whatever the main looper has queued before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), opened.getComponent().getClassName());
		String path = opened.getStringExtra("IMAGE_DATA");
		// openCameraPhoto adds nothing to the media store, so the first row is the saved image.
		// Its DATA must equal the path passed on in IMAGE_DATA.
		Cursor gallery = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		gallery.moveToFirst();
		assertEquals(path, gallery.getString(gallery.getColumnIndex(MediaStore.Images.Media.DATA)));
		assertTrue(activity.isFinishing());

		// The result screen, built from that same intent, decodes the saved file. It must have the
		// frame's 313x470 size, with the red border at (2,2).
		ImageView shown = (ImageView) Robolectric.buildActivity(ResultActivity.class, opened).setup().get().findViewById(R.id.resultImage);
		Bitmap saved = bitmapOf(shown);
		assertEquals(313, saved.getWidth());
		assertEquals(470, saved.getHeight());
		assertEquals(RED_FRAME, saved.getPixel(2, 2));
		// Blue in grayscale
		int inside = saved.getPixel(156, 235);
		assertEquals(Color.red(inside), Color.blue(inside));
		assertNotEquals(Color.BLUE, inside);
	}

	@Test
	@Config(qualifiers = "w320dp-h90dp")
	public void aFrameAlreadyTheScreenHeightStaysShownAndIsSaved() throws IOException {
		EditImageActivity activity = openCameraPhoto(320, 90, Color.BLUE).get();
		assertFalse(bitmapOf(activity.frameImage).isRecycled());
		activity.okBtn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
