package com.weldeRo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * What the tests and the start share: the stand-in server (one per JVM, the app pointed at it before
 * it first reads its address), the device's phone state, the launcher, and reading a screen.
 */
public class AppTestSupport {
	private static StandInServer server;

	/** Starts the stand-in server once and points the app at it (system properties app.server.*). */
	public static synchronized StandInServer server() throws IOException {
		if (server == null) {
			server = new StandInServer(0);
			server.start();
			System.setProperty("app.server.host", "127.0.0.1");
			System.setProperty("app.server.port", String.valueOf(server.port()));
		}
		return server;
	}

	/** The phone this runs on: phone state readable, with a device id. */
	public static void prepareDevice() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866000000000001");
	}

	/** Starts the activity that the package's launcher intent names, as the home screen would. */
	public static Activity launch() throws ClassNotFoundException {
		prepareDevice();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds of real time. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The texts that the screen shows, one per line: labels, field hints, buttons. */
	public static String screenText(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv instanceof EditText ? tv.getHint() : null;
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
