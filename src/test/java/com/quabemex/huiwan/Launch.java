/*
 * Starts the app from its splash screen against the local test server, waits for the home list,
 * prints each game with its category and size, and saves a picture of the screen to
 * target/launch.png.
 */
package com.quabemex.huiwan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.ui.MainActivity;
import com.quabemex.huiwan.ui.Startapp;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The start (README): the app against the servers' stand-in; prints the home tab and saves a picture of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		System.out.println("servers' stand-in on 127.0.0.1:" + TestSupport.server().port());
		Startapp splash = Robolectric.buildActivity(Startapp.class).setup().get();
		// Advances the main looper by 3 seconds so the splash screen's delayed start of the next
		// activity runs.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Builds the main screen from the intent the splash started, so its extras are kept.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.game_new_list);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
		// Gives work on background threads real time to finish; the idle that follows then runs
		// the tasks they posted to the main looper.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		ListAdapter adapter = list.getAdapter();
		System.out.println("home tab (" + adapter.getCount() + " games):");
		for (int i = 0; i < adapter.getCount(); i++) {
			Appinfo app = (Appinfo) adapter.getItem(i);
			System.out.println("  " + app.getAppName() + "  " + app.getCat_nama() + " / " + app.getAppSize() + "MB");
		}
		View root = main.getWindow().getDecorView();
		// Native graphics mode makes draw render real pixels into the bitmap, at the decor view's
		// laid-out size.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory. PNG is lossless, so the quality value 100
		// has no effect.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to target/launch.png");
	}
}
