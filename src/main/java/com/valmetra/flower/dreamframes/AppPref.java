/*
 * Wraps one private SharedPreferences file, opened once in the constructor, behind typed read and
 * write overloads and listener registration. Each read hands back the caller's default when the
 * key is absent or the typed getter throws, so callers never see an exception. Each write opens an
 * editor, puts one value and commits it at once, and any exception is dropped silently.
 */
package com.valmetra.flower.dreamframes;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPref {
	/**
	 * Every AppPref instance opens this same file name, so all of them read and write one shared
	 * store.
	 */
	private static final String PREFERENCES_FILE_NAME = "MyPreference";
	
	public static final String KEY_ANSWER_FOR_REVIEW = "answer_for_review";
	public static final String KEY_TIMES_FOR_REVIEW = "times_for_review";
	public static final String KEY_VERSION_CODE = "version_code";
	
	
	// Global Parameters
	Context context = null;
	/**
	 * Set once in the constructor; every read, write and listener call goes through it.
	 */
	SharedPreferences pref = null;
	
	// Constructor
	public AppPref (Context context)
	{
		this.context = context;
		// MODE_PRIVATE keeps the file readable and writable only by this app.
		pref = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
	}
	
	// Read / Write Change Listener
	public void beginChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {pref.registerOnSharedPreferenceChangeListener(listener);}
	/**
	 * Pass the same listener object given to beginChangeListener, or callbacks keep arriving.
	 */
	public void endChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {pref.unregisterOnSharedPreferenceChangeListener(listener);}
		
	// Read Value
	public float	read(String key, float	defaultVal) {try {defaultVal = pref.getFloat	(key, defaultVal);} catch (Exception e) {} return defaultVal;}
	/**
	 * A key stored under another type makes the getter throw; the catch then returns the default,
	 * e.g. a String value read with read(key, 0) yields 0.
	 */
	public int 		read(String key, int	defaultVal) {try {defaultVal = pref.getInt	(key, defaultVal);} catch (Exception e) {} return defaultVal;}
	public long		read(String key, long	defaultVal) {try {defaultVal = pref.getLong	(key, defaultVal);} catch (Exception e) {} return defaultVal;}
	/**
	 * value starts as the default, so a throwing getter still returns defaultVal.
	 */
	public String	read(String key, String	defaultVal) {String value=defaultVal; try {value = pref.getString (key, defaultVal);} catch (Exception e) {} return value;}
	public boolean	read(String key, boolean defaultVal) {try {defaultVal = pref.getBoolean (key, defaultVal);} catch (Exception e) {} return defaultVal;}

	// Write Value
	public void write(String key, float		value) {try{SharedPreferences.Editor editor=pref.edit(); editor.putFloat	(key, value);	editor.commit();}catch(Exception e){}}
	/**
	 * commit() writes synchronously; its boolean result is ignored and exceptions are swallowed,
	 * so a caller cannot tell whether the value was stored.
	 */
	public void write(String key, int		value) {try{SharedPreferences.Editor editor=pref.edit(); editor.putInt	(key, value);	editor.commit();}catch(Exception e){}}
	public void write(String key, long		value) {try{SharedPreferences.Editor editor=pref.edit(); editor.putLong	(key, value);	editor.commit();}catch(Exception e){}}
	public void write(String key, String	value) {try{SharedPreferences.Editor editor=pref.edit(); editor.putString(key, value);	editor.commit();}catch(Exception e){}}
	public void write(String key, boolean	value) {try{SharedPreferences.Editor editor=pref.edit(); editor.putBoolean(key, value);	editor.commit();}catch(Exception e){}}
}
