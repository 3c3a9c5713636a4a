/*
 * Launches whatever activity the manifest's launcher intent names, with a SignInServer on the
 * fixed port 8765, and prints its first screen's visible view tree to standard output, one line
 * per view with class, resource id and text, indented two spaces per level. It asserts nothing.
 */
package org.sopcast.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import signin.SignInServer;

/** The app's start in its host (README): the stand-in server on the address res/values/config.xml names,
 *  the launcher activity the manifest names, and what its first screen shows. Run only when named. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The fixed port matters because ApiClient.servers is not overridden here, unlike in
		// AppTestBase.
		SignInServer server = new SignInServer(8765);
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			print(Robolectric.buildActivity(activity, launch).setup().get().getWindow().getDecorView(), "");
		} finally {
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		if (!view.getGlobalVisibleRect(new Rect())) return; // off the screen, as the pages beside the current one
		// A view without an id has View.NO_ID (-1), so only positive ids are looked up by name.
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
