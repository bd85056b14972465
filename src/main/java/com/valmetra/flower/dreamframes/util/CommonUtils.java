/*
 * Holds a helper that stores a bitmap through the media store and gives back the path of the
 * written file.
 */
package com.valmetra.flower.dreamframes.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

public class CommonUtils {

	/**
	 * Adds a PNG image named fileName in the pictures folder to the media store, writes the
	 * picture into it and returns the file's path.
	 */
	public static String saveToGallery(Bitmap bitmap, String fileName, ContentResolver resolver) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName + ".png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// RELATIVE_PATH places the new entry under the shared Pictures folder.
		values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		// The stream is closed in finally, so the entry's file is released even if compress
		// throws.
		OutputStream out = resolver.openOutputStream(uri);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}

		// The DATA column holds a plain file path, the form that ResultActivity passes to
		// BitmapFactory.decodeFile.
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			// The query names the new entry's own Uri, so its first row is that entry.
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}
}
