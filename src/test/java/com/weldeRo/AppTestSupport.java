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
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drateRen.application.R;
import com.igexin.sdk.PushConsts;
import com.weldeRo.Libtoolbox.MD5;
import com.weldeRo.Libmodel.UserInfoModel;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.startup.LoginFragment;
import com.weldeRo.webcontroller.WebInteractionController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.Accounts;
import standin.StandInServer;

/**
 * What the tests and the start share: the stand-in server (one per JVM, the app pointed at it before
 * it first reads its address), the device's phone state, the launcher, and reading a screen.
 */
public class AppTestSupport {
	private static StandInServer server;

	/** Starts the stand-in server once, on the port that the app's setting (app.server.port, from the pom) names. */
	public static synchronized StandInServer server() throws IOException {
		if (server == null) {
			server = new StandInServer(Integer.parseInt(System.getProperty("app.server.port")));
			server.start();
		}
		return server;
	}

	/** Answers the path with the handler until the returned Runnable puts the stand-in's own back. */
	@SuppressWarnings("unchecked")
	public static Runnable route(String path, StandInServer.Handler handler) throws Exception {
		java.lang.reflect.Field field = StandInServer.class.getDeclaredField("routes");
		field.setAccessible(true);
		java.util.Map<String, StandInServer.Handler> routes = (java.util.Map<String, StandInServer.Handler>) field.get(server());
		StandInServer.Handler own = routes.put(path, handler);
		return () -> routes.put(path, own);
	}

	/** The phone this runs on: phone state readable, with a device id. */
	public static void prepareDevice() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866000000000001");
	}

	/**
	 * Robolectric gives each test a new Application but keeps the app's static singletons; a new process
	 * starts without them, so they are cleared here as a start of the app would find them.
	 */
	public static void newProcess() {
		try {
			for (Class<?> c : new Class<?>[] {DBConfiguration.class, WebInteractionController.class}) {
				java.lang.reflect.Field instance = c.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		DBConfiguration.selfInfo = new UserInfoModel();
		DBConfiguration.loginFlag = "-1";
		LoginFragment.isAutoLogin = true;
	}

	/** Starts the app in a new process: the activity that the launcher intent names, as the home screen would. */
	public static Activity launch() throws ClassNotFoundException {
		newProcess();
		prepareDevice();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the app what the server pushed to this device, by the push SDK's broadcast. */
	public static void deliverPushes() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		for (String payload : server().messages.takePushes(DBConfiguration.PUSH_CLIENT_ID)) {
			app.sendBroadcast(new Intent(PushConsts.ACTION).setPackage(app.getPackageName())
					.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
					.putExtra(PushConsts.KEY_PAYLOAD, payload.getBytes()));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A user on the stand-in server with a profile and a level, as if registered from the app. */
	public static Accounts.User createUser(String phoneNo, String password, String nickName) throws IOException {
		return server().accounts.create(phoneNo, MD5.GetMD5Code(password), nickName, "3");
	}

	/**
	 * From the app's start with nobody logged in (as after a logout), logs in on the login page and
	 * returns the screen that the login opens.
	 */
	public static Activity loginFromStart(String phoneNo, String password) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("PRELOGIN").commit();
		Activity login = launch();
		((EditText) login.findViewById(R.id.login_accountPut_et)).setText(phoneNo);
		((EditText) login.findViewById(R.id.login_pwdPut_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return next(login);
	}

	/** Waits for the activity to start another and starts that one, with the intent it was given. */
	public static Activity next(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most twenty seconds of real time. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Clicks the shown view (of any window of the app) whose text is the given one. */
	public static void clickText(String text) {
		for (View root : windows()) {
			View v = find(root, text);
			if (v != null) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("nothing shows " + text);
	}

	/** The root views of the app's windows (activities, dialogs, popups), the top one first. */
	@SuppressWarnings("unchecked")
	public static java.util.List<View> windows() {
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			java.lang.reflect.Field views = global.getDeclaredField("mViews");
			views.setAccessible(true);
			java.util.List<View> roots = new java.util.ArrayList<View>((java.util.List<View>) views.get(global.getMethod("getInstance").invoke(null)));
			java.util.Collections.reverse(roots);
			return roots;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The shown view at or under the given one whose text is the given one, or null. */
	public static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of the last toast shown. */
	public static String lastToast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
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
