/*
 * Runs the app under Robolectric for a set time, starting at SplashScreen and acting as the host.
 * Every quarter second it advances the main looper, creates any service the app asked to start and
 * builds the next activity it launched. Each screen is printed with its visible texts and drawn to
 * a 480×800 PNG under target/screens, numbered in order. System properties choose the config file,
 * run length and directions URL, with the defaults shown.
 */
package com.gardania.employeetransport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardania.employeetransport.common.Appconstants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's part for the app under Robolectric. Left out of the test run; run as
 * mvn test -Dtest=StartApp [-Dstart.config=stubs/ConfigDtl.xml] [-Dstart.seconds=120] [-Dstart.directions=http://127.0.0.1:9001/maps/api/directions/]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Numbers screens across the run; both the log line and the file name use it.
	 */
	private int screens = 0;

	@Test
	public void start() throws Exception {
		Appconstants.ConfigPath = new File(System.getProperty("start.config", "stubs/ConfigDtl.xml")).getAbsolutePath();
		Appconstants.DirectionsURL = System.getProperty("start.directions", "http://127.0.0.1:9001/maps/api/directions/");
		Appconstants.IPaddress = "127.0.0.1";
		// Seconds turned into an end time in milliseconds; 120 s by default.
		long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("start.seconds", "120"));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Activity current = Robolectric.buildActivity(SplashScreen.class).setup().get();
		show(current);
		while (System.currentTimeMillis() < end) {
			// The real sleep paces the loop for work on other threads; idleFor moves the looper
			// clock by the same 250 ms.
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Intent service;
			// Drains every pending service start; each is created and given one start command, and
			// no controller is kept for later destroy.
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
				System.out.println("service started: " + cls.getSimpleName());
				Robolectric.buildService(cls, service).create().startCommand(0, 1);
			}
			// Launches are recorded on the application or on the current activity, so both are
			// checked, the application first; at most one activity is built per pass.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(current).getNextStartedActivity();
			}
			// Intents without a component, such as an implicit home intent, are skipped.
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(cls, next).setup().get();
				show(current);
			}
		}
	}

	private void show(Activity activity) throws Exception {
		// Runs posted work first so the texts read below are settled.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("screen " + (++screens) + ": " + activity.getClass().getSimpleName() + texts);
		// Exact 480×800 measure and layout, so the drawing does not depend on the emulated
		// display.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/" + screens + "-" + activity.getClass().getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}

	private void collect(View view, StringBuilder texts) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Non-empty texts are appended in tree order, each after " | ".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
