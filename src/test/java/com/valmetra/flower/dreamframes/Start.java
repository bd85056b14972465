/*
 * Launches the activity that the package's launch intent names, getting its class from that
 * intent, and prints the text of every TextView in its window.
 */
package com.valmetra.flower.dreamframes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in Robolectric from its launcher activity and prints what it shows: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getSimpleName() + ", showing:" + texts(activity.getWindow().getDecorView()));
	}

	static String texts(View view) {
		// texts walks the view tree depth first, and each TextView adds its text in brackets. For
		// example, a layout holding buttons "A" and "B" gives " [A] [B]", because Button is a
		// TextView.
		String texts = view instanceof TextView ? " [" + ((TextView) view).getText() + "]" : "";
		// The condition is checked on each pass, so a view that is not a ViewGroup adds no
		// children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}
}
