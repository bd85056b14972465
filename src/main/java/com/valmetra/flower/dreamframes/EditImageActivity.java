/*
 * Lets the user place a photo under a decorative frame, tint it, and save the combined picture.
 * onCreate takes the image Uri and camera flag from the application object, decodes the photo
 * down-sampled to screen size, and wires the touch, rotate, effect, slider and OK handlers.
 * Dragging, pinching and both rotate buttons all change the shared matrix, and every effect sets
 * the shared filter; the preview and the final render both use these two fields, so the saved
 * picture matches the screen. onResume reloads the frame, scaled to screen height. OK posts
 * runnableUi, which draws photo then frame, saves the result and opens ResultActivity.
 */
package com.valmetra.flower.dreamframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valmetra.flower.dreamframes.util.CommonUtils;
import com.valmetra.flower.dreamframes.util.EffectUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EditImageActivity extends Activity {

	// Effect
	EffectAdapter 	effectAdapter;
	/**
	 * These ids equal the row positions in EffectAdapter (0 Clear effect, 1 Grayscale, 2 Sepia, 3
	 * Color Effect) because applyEffect receives the clicked index directly; reordering either
	 * list changes which effect a row applies.
	 */
	static final int NO_EFFECT = 0;
	static final int BLACK_WHITE = 1;
	static final int SEPIA = 2;
	static final int HUE = 3;
	int effectMode = NO_EFFECT;
	/**
	 * Slider position in the range 0..510, where 255 means no hue shift, since the slider listener
	 * passes progress - 255 to EffectUtils.adjustHue.
	 */
	int hue = 255;
	
	// Member
	Button selectFrameBtn;
	Button leftRotateBtn, rightRotateBtn;
	Button okBtn;
	Button effectBtn;
	Button effectOk;
	SeekBar seekbar;
	Dialog effectDialog;
	//Process Dialog
	ProgressDialog progress;
	
	/**
	 * Applied both to the preview ImageView and to the photo paint in runnableUi; null means the
	 * photo is drawn unchanged.
	 */
	ColorFilter	filter;
	
	ImageView selectImage;
	ImageView frameImage;
	Bitmap selectedBitmap;
	Bitmap selectedFrameBmp;
	int frameId;
	
	LinearLayout effectLayout;
	
	/**
	 * Filled in onCreate from the display metrics; the frame is scaled to this height, the output
	 * bitmap uses it, and rotation pivots on half of each value.
	 */
	private int heightScreen;
	private int widthScreen;

	// Camera From camera
	boolean fromCamera;
	
	FlowerFramesApplication app;
	
	// Select new Image
	private Uri selectedImageUri = null;
	
	// Touch feature
	Matrix matrix 			= new Matrix();
   	/**
   	 * Pivot of the current pinch, fixed when the second finger goes down.
   	 */
   	PointF mid 				= new PointF();
	/**
	 * Gesture state: DRAG after the first finger, ZOOM after a second finger lands more than 10px
	 * from the first, NONE when the last finger lifts.
	 */
	int mode 				= NONE;
	static final int NONE 	= 0;
   	static final int DRAG 	= 1;
   	static final int ZOOM 	= 2;
   	float oldDist 			= 1f;
	/**
	 * Snapshot taken at gesture start; every move rebuilds matrix from it plus the total change
	 * since then, so small per-event steps never pile up.
	 */
	Matrix savedMatrix 		= new Matrix();
	PointF start 			= new PointF();
		
	private Handler handler = null;
	
	static final int	MAX_FILE_SIZE = 512;
  
	// On create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		
		app = (FlowerFramesApplication) getApplication(); 
    	selectedImageUri = app.getSelectedImageUri();
    	
    	fromCamera = app.isFromCamera();
    	
		setContentView(R.layout.edit_image);
		
		// For background
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap imgBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg, option);
		
		View layout = findViewById(R.id.layout);
		BitmapDrawable backgroundImg = new BitmapDrawable(imgBg);
		
		layout.setBackgroundDrawable(backgroundImg);
		
		selectImage = (ImageView) findViewById(R.id.image);
		frameImage = (ImageView) findViewById(R.id.frameImage);
		
		selectFrameBtn 	= (Button) findViewById(R.id.selectFrameBtn);
		leftRotateBtn 	= (Button) findViewById(R.id.leftRotateBtn);
		rightRotateBtn 	= (Button) findViewById(R.id.rightRotateBtn);
		okBtn 			= (Button) findViewById(R.id.okBtn);
		effectBtn 		= (Button) findViewById(R.id.effectBtn);
		
		effectLayout 	= (LinearLayout) findViewById(R.id.effectLayout);
		seekbar 		= (SeekBar) findViewById(R.id.seekbar);
		effectOk 		= (Button) findViewById (R.id.effectOkBtn);
		
		effectLayout.setVisibility(View.GONE);
        
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        heightScreen = dm.heightPixels;
        widthScreen = dm.widthPixels;
        
        // display select image
        displaySelectedImage();
        handler = new Handler();
        
        effectAdapter = new EffectAdapter(getApplicationContext());
        
        selectImage.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView imageView = (ImageView) v;

	         	switch (event.getActionMasked()) {
	         	case MotionEvent.ACTION_DOWN:
	         		// Starting from the ImageView's own matrix means a drag continues from what is
	         		// on screen, rotations included.
	         		matrix.set(imageView.getImageMatrix());
        			savedMatrix.set(matrix);
        			start.set(event.getX(), event.getY());
        			mode = DRAG;
	            	break;

	         	case MotionEvent.ACTION_UP:
	         		mode = NONE;
	            	break;

	         	case MotionEvent.ACTION_POINTER_DOWN:
	           		// When the two fingers are 10px apart or less, mode stays DRAG, which keeps
	           		// the later scale ratio away from a tiny divisor.
	           		oldDist = spacing(event);
	        		if (oldDist > 10f) {
	        			savedMatrix.set(matrix);
	        			midPoint(mid, event);
	        			mode = ZOOM;
	        		}
	           	break;

	         	case MotionEvent.ACTION_MOVE:
	         		if (mode == DRAG) {
	         			matrix.set(savedMatrix);
	         			// Offset is measured from the touch-down point, e.g. down at (100,200) and
	         			// now at (130,180) gives a translation of (30,-20) on top of savedMatrix.
	         			matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
	         			
	         			
	         		} else if (mode == ZOOM) {
	         			// Once a finger lifts, the event has one pointer, spacing returns 0 and
	         			// the move is skipped; mode stays ZOOM until ACTION_UP.
	         			float newDist = spacing(event);
	         			if (newDist > 10f) {
	         				matrix.set(savedMatrix);
	         				// Fingers that start 100px apart and are now 150px apart give scale
	         				// 1.5 about mid.
	         				float scale = (newDist / oldDist);
	         				matrix.postScale(scale, scale, mid.x, mid.y);
	         				Log.e("System.out", "ACTION_MOVE ZOOM");
	         			}
	           		}
	         	break;
	         	}
	     
	         	
	         	// Applied after every event type, so the preview always shows the current matrix.
	         	selectImage.setImageMatrix(matrix);

	         	// Consuming the event keeps the move and up events of this gesture coming to this
	         	// view.
	         	return true;
			}
		});

        selectFrameBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.FLOWER_SELECT_FRAME");
				// On return, onResume reads the frame id again from the application object, so a
				// newly chosen frame appears.
				intent.putExtra("RE_SELECT", true);
				startActivity(intent);
			}
		});
        
        leftRotateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Five degrees per press about the screen centre, added after any drag or zoom
				// already in matrix.
				matrix.postRotate(-5f, widthScreen/2, heightScreen/2);
				selectImage.setImageMatrix(matrix);
			}
		});
        
        rightRotateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				matrix.postRotate(5f, widthScreen/2, heightScreen/2);
				selectImage.setImageMatrix(matrix);
				
			}
		});
        
        okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progress = ProgressDialog.show(EditImageActivity.this, "", "Processing...", true);
				// handler was created on the UI thread, so runnableUi runs there too, after this
				// click handler has returned.
				handler.post(runnableUi);
			}
		});
        effectBtn.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) {
				effectDialog = new Dialog (EditImageActivity.this);
				
				AlertDialog.Builder builder = new AlertDialog.Builder (EditImageActivity.this);
				builder.setTitle ("Select Effect");
					
				ListView modeList = new ListView (EditImageActivity.this);
						
				modeList.setCacheColorHint(0);
				modeList.setDrawSelectorOnTop(true);
				modeList.setAdapter(effectAdapter);
				
				modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int index,
							long id) {
						effectDialog.dismiss();
						// The clicked row index serves directly as the effect id.
						applyEffect(index);
					}
				});
				
				builder.setView(modeList);
				effectDialog = builder.create();
				effectDialog.show();	
			}
		});	
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				hue = progress;
				// Progress 0..510 becomes -255..255, e.g. 300 gives 45 and 255 gives 0.
				filter = EffectUtils.adjustHue(progress - 255);
				selectImage.setColorFilter (filter);
			}
	
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{

			}
	
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});  
			
		effectOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the slider is hidden; the current filter stays on the photo.
				effectLayout.setVisibility(View.GONE);
			}
		});
	}	
 
	/**
	 * Draws the photo under the frame, saves the result and opens it.
	 */
	Runnable runnableUi = new Runnable(){
		@Override
		public void run() {
			try {
				
				
				// showFrameImage scales the frame to heightScreen tall, so this canvas is exactly
				// the frame's size.
				Bitmap desBitmap = Bitmap.createBitmap(selectedFrameBmp.getWidth(), heightScreen, Bitmap.Config.ARGB_8888);
				Log.e("System.out", "selectedFrameBmp ....");
				Canvas canvas = new Canvas(desBitmap);
				// White shows wherever the moved, zoomed or rotated photo leaves the canvas
				// uncovered.
				canvas.drawColor(Color.WHITE);
				
				Paint photoPaint = new Paint();
				photoPaint.setFilterBitmap(true);
				photoPaint.setColorFilter (filter);
				
				if(selectedBitmap == null)
				{
					Log.e("System.out", "selectedBitmap is null ....");
				}
				if(matrix == null)
				{
					Log.e("System.out", "matrix is null ....");
				}
				
				// The photo goes down first with the preview's matrix and filter, so the frame
				// drawn next sits on top of it.
				canvas.drawBitmap(selectedBitmap, matrix, photoPaint);
				
				Paint framePaint = new Paint();
				framePaint.setFilterBitmap(true);
				
				canvas.drawBitmap(selectedFrameBmp, new Matrix(), framePaint);
				
				Log.e("System.out", "framePaint ....");
				
				String filePath = CommonUtils.saveToGallery(desBitmap, "LoveFrames_"+new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), getContentResolver());
				
				Intent intent = new Intent( EditImageActivity.this, ResultActivity.class);
				intent.putExtra ("IMAGE_DATA", filePath);
				startActivity (intent);
				Log.e("System.out", "Start Activity ....");
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				// Both views drop their bitmaps before the bitmaps are recycled so neither draws a
				// recycled bitmap; finish() follows because the edit can no longer be shown.
				selectImage.setImageBitmap(null);
				frameImage.setImageBitmap(null);
				selectedFrameBmp.recycle();
				selectedBitmap.recycle();
				finish();
				
			} catch (Exception e) {
				Log.e("EditImageActivity", "Exception ......" + e.getMessage());
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				// The screen stays open with the edit, so the user can try again.
				Toast.makeText(EditImageActivity.this, "The picture could not be saved", Toast.LENGTH_LONG).show();
			}
		
		}
	};
	
	
	 /**
	  * Chooses the smaller of the rounded height and width ratios, e.g. a 4000x3000 image for a
	  * 1080x1920 screen gives round(1.56)=2 and round(3.70)=4, so 2; an image within both limits
	  * gets 1.
	  */
	 public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		  final int height = options.outHeight;
		  final int width = options.outWidth;
		  int inSampleSize = 1;
		  
		  if (height > reqHeight || width > reqWidth) {
		    final int heightRatio = Math.round((float) height / (float) reqHeight);
		    final int widthRatio = Math.round((float) width / (float) reqWidth);
		    inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		  }
		  return inSampleSize;
		}
	 
	private void displaySelectedImage() {
		try {
			BitmapFactory.Options optionsSize = new BitmapFactory.Options();
			// First decode reads only outWidth and outHeight without pixels; the flag is cleared
			// before the real decode with the computed sample size.
			optionsSize.inJustDecodeBounds = true;

			// A gallery Uri is resolved to a file path through MediaStore, while a camera Uri is
			// used via its own path.
			if(!fromCamera)
			{
				BitmapFactory.decodeFile(getPath(selectedImageUri), optionsSize);
				
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				optionsSize.inSampleSize = calculateInSampleSize(optionsSize, displaymetrics.widthPixels, displaymetrics.heightPixels);
				
				optionsSize.inJustDecodeBounds = false;

				Log.e("EditImage", "Set Select Bitmap.....");
				selectedBitmap = BitmapFactory.decodeFile(getPath(selectedImageUri), optionsSize);

				selectImage.setImageBitmap(selectedBitmap);

				System.gc();
			}							
			else
			{
				Log.e("EditImage", "From Camera....." + selectedImageUri);
				
				BitmapFactory.decodeFile(selectedImageUri.getPath(), optionsSize);
				
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				optionsSize.inSampleSize = calculateInSampleSize(optionsSize, displaymetrics.widthPixels, displaymetrics.heightPixels);
				
				optionsSize.inJustDecodeBounds = false;

				Log.e("EditImage", "Set Select Bitmap.....");
				selectedBitmap = BitmapFactory.decodeFile(selectedImageUri.getPath(), optionsSize);

				selectImage.setImageBitmap(selectedBitmap);

				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Covers both a thrown exception and a decode that returned null.
		if (selectedBitmap == null) {
			Toast.makeText(this, "The photo could not be opened", Toast.LENGTH_LONG).show();
			finish();
		}
	}
 
	// Get Path from Uri
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle; an empty result or missing
		// column throws, which displaySelectedImage catches.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	 /**
     * Class for effect adapter
     * 
     */
	
	public class EffectAdapter extends BaseAdapter {

    	// Effect names
    	private String[] effectNames = new String[]{ 	
    											"Clear effect", 
    											"Grayscale",
    											"Sepia",
    											"Color Effect"
    										   };
    	// Effect icon ids
    	private int[] 	imgIds = new int[] {
    										R.drawable.clear_effect,
    										R.drawable.black_white,
    										R.drawable.sepia,
    										R.drawable.hue
    									};
    	private Context mContext;
    	
    	/**
    	 * effectNames and imgIds are parallel: index i supplies a row's label and icon and is the
    	 * id that applyEffect receives.
    	 */
    	public EffectAdapter(Context c) {
    		mContext = c;
    	}
    	
    	@Override
    	public int getCount() {
    		return effectNames.length;
    	}

    	@Override
    	public Object getItem(int position) {
    		// Rows carry no item object; the click listener works from the position alone.
    		return null;
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		if(convertView == null) {
    			// A recycled row is reused as is, and the icon and name are rebound below on every
    			// call.
    			convertView = LayoutInflater.from(mContext).inflate(R.layout.effect_item, null);
    		}
    		ImageView imgView = (ImageView) convertView.findViewById(R.id.effectIcon);
    		TextView 	nameView = (TextView) convertView.findViewById(R.id.effectName);
    			    		
    		imgView.setImageResource 	(imgIds[position]);
    		nameView.setText 			(effectNames[position]);
    				    		
    		return convertView;
    	}
	}
	
	private void applyEffect(int effectId) 
	{
		// Clear, Grayscale and Sepia reset hue to 255 so the slider reopens at no shift; the
		// default branch handles Color Effect and any other index.
		switch (effectId) {
			case NO_EFFECT:
				selectImage.setColorFilter (null);
				hue = 255;
				effectLayout.setVisibility (View.GONE);
				filter = null;
				break;
			case BLACK_WHITE:
				applyGrayScale();
				hue = 255;
				effectLayout.setVisibility (View.GONE);
	
				break;
			case SEPIA:
				applySepia();
				hue = 255;
				effectLayout.setVisibility (View.GONE);
				break;
	
			default:
				adjustHue();
				break;
		}
	}
	
	private void applyGrayScale() 
	{
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns every pixel gray.
		cm.setSaturation(0);
		filter = new ColorMatrixColorFilter(cm);
		selectImage.setColorFilter (filter);
	}
	
	private void applySepia() 
	{
	
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		
		ColorMatrix cm1 = new ColorMatrix();
		cm1.setScale(1f, .95f, .82f, 1.0f);
		// setConcat(cm1, cm) applies grayscale first and then scales red, green and blue by 1,
		// 0.95 and 0.82, e.g. gray 200 becomes (200,190,164).
		cm.setConcat(cm1, cm);
		filter = new ColorMatrixColorFilter(cm);
		selectImage.setColorFilter (filter);
	
	}
	
	private void adjustHue() 
	{
		effectLayout.setVisibility (View.VISIBLE);
		// setMax reports the old progress to the slider's listener, which overwrites hue.
		int progress = hue;
		// A maximum of 510 puts the 255 no-shift value at the slider's centre.
		seekbar.setMax (255*2);
		seekbar.setProgress (progress);
		effectMode = HUE;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, which picks up a frame chosen in the frame picker.
		frameId = app.getFrameId();
		showFrameImage();

	}

	private void showFrameImage()
	{
		Bitmap bmpTemp 	= BitmapFactory.decodeResource(getResources(), frameId);
		// Keeps the aspect ratio at screen height, e.g. an 800x1200 frame on a 1920px-high screen
		// becomes 1280x1920; multiplying before dividing keeps integer precision.
		selectedFrameBmp 	= Bitmap.createScaledBitmap(bmpTemp, heightScreen * bmpTemp.getWidth() / bmpTemp.getHeight(), heightScreen, false);
		
		frameImage.setImageBitmap(selectedFrameBmp);
		
		// The source is recycled once the scaled copy exists; a frame already the screen's height
		// comes back as the same bitmap and is kept.
		if (bmpTemp != selectedFrameBmp)
			bmpTemp.recycle();
		System.gc();
	}
	 
	/** Determine the space between the first two fingers */
   	private float spacing(MotionEvent event) 
   	{
   		float distance;
   		try {	   
   	    	// With fewer than two pointers getX(1) throws; the 0 returned then falls below the
   	    	// 10px threshold callers check.
   	    	float x = event.getX(0) - event.getX(1);
   	    	float y = event.getY(0) - event.getY(1);
   	    	distance = FloatMath.sqrt(x * x + y * y);
	 	} catch (IllegalArgumentException e) {
	 		e.printStackTrace();
	 		distance = 0f;
	 	}
    
    	return distance;
   	}

   	/** Calculate the mid point of the first two fingers */
   	private void midPoint(PointF point, MotionEvent event) {
   		// Averages the two finger positions to give the pinch pivot.
   		float x = event.getX(0) + event.getX(1);
   		float y = event.getY(0) + event.getY(1);
   		point.set(x / 2, y / 2);
   	}
	 
	 @Override
	 protected void onDestroy() {
		super.onDestroy();
	 }
	
}
