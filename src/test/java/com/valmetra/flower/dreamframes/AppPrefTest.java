/*
 * Checks that two AppPref objects built on the same application share stored values. It also
 * checks that a change listener begun through one of them hears writes made through the other,
 * until the listener is ended.
 */
package com.valmetra.flower.dreamframes;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefTest {

	@Test
	public void valuesAreSharedBetweenInstancesAndHeardUntilTheListenerEnds() {
		AppPref writer = new AppPref(RuntimeEnvironment.getApplication());
		AppPref reader = new AppPref(RuntimeEnvironment.getApplication());
		// Nothing has been written yet, so read gives back the default 3.
		assertEquals(3, reader.read(AppPref.KEY_TIMES_FOR_REVIEW, 3));

		final List<String> heard = new ArrayList<String>();
		SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				heard.add(key);
			}
		};
		reader.beginChangeListener(listener);
		writer.write(AppPref.KEY_TIMES_FOR_REVIEW, 5);
		writer.write(AppPref.KEY_ANSWER_FOR_REVIEW, "later");
		assertEquals(5, reader.read(AppPref.KEY_TIMES_FOR_REVIEW, 0));
		assertEquals("later", reader.read(AppPref.KEY_ANSWER_FOR_REVIEW, "never"));

		// After endChangeListener, the KEY_VERSION_CODE write must not be heard. heard must
		// therefore hold exactly the two earlier keys, in the order they were written.
		reader.endChangeListener(listener);
		writer.write(AppPref.KEY_VERSION_CODE, 2);
		assertEquals(Arrays.asList(AppPref.KEY_TIMES_FOR_REVIEW, AppPref.KEY_ANSWER_FOR_REVIEW), heard);
	}
}
