package com.weldeRo.playerkiller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateRen.application.R;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.weldeRo.AppTestSupport;
import com.weldeRo.Libmodel.UserInfoModel;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.toolBox.QRCodeScan2.CaptureActivity;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Accounts;
import standin.Games;

/** What the PK tests share: users, the PK window, its pages, the pickers, pulls and the messages. */
public class PkTestSupport {
	/** A user with a level (gradeId "3"), password "secret1". */
	public static Accounts.User user(String phone, String nick) throws Exception {
		return AppTestSupport.createUser(phone, "secret1", nick);
	}

	public static Games games() throws Exception {
		return AppTestSupport.server().games;
	}

	/** Runs a path as another user (on their device) and returns the body; fails unless the code is "0". */
	public static JsonObject as(Accounts.User user, String path, String... keyValues) throws Exception {
		JsonObject reply = games().as(user.id, "v1.0/pk/" + path, keyValues);
		if (!"0".equals(reply.get("resultCode").getAsString())) {
			throw new AssertionError(path + " -> " + reply);
		}
		return reply.getAsJsonObject("resultBody");
	}

	/** A started singles game of a (its creator) and b. */
	public static Games.Game started(Accounts.User a, Accounts.User b) throws Exception {
		String id = as(a, "game/create", "gameType", "0").get("gameId").getAsString();
		as(a, "game/addPlayer", "gameId", id, "field", "1", "position", "0", "playerId", "" + b.id, "type", "0");
		as(a, "game/start", "gameId", id);
		return games().byId(Integer.parseInt(id));
	}

	/** A singles game of a and b whose innings a has entered and submitted (5). */
	public static Games.Game submitted(Accounts.User a, Accounts.User b, String... innings) throws Exception {
		Games.Game game = started(a, b);
		for (int i = 0; i < innings.length; i++) {
			as(a, "game/uploadScore", "gameId", "" + game.id, "round", "" + (i + 1), "score", innings[i]);
		}
		as(a, "game/endScore", "gameId", "" + game.id, "remark", "");
		return game;
	}

	/** A singles game of a and b with these innings, confirmed by b (2). */
	public static Games.Game finished(Accounts.User a, Accounts.User b, String... innings) throws Exception {
		Games.Game game = submitted(a, b, innings);
		as(b, "game/confirmGame", "gameId", "" + game.id, "isAgree", "1");
		return game;
	}

	/**
	 * The user's device (the app as freshly installed there: no earlier login to repeat, no profile
	 * held; the other device's screens gone) from the app's start, logged in, on the home page with the profile loaded.
	 */
	public static Activity home(Accounts.User user) throws Exception {
		leaveDevice();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		DBConfiguration.selfInfo = new UserInfoModel();
		Activity home = AppTestSupport.loginFromStart(user.phoneNo, "secret1");
		AppTestSupport.waitFor(() -> String.valueOf(user.id).equals(DBConfiguration.selfInfo.getUserId()));
		return home;
	}

	/** Closes the screens that are open (their polls end) and lets the answers on their way arrive. */
	public static void leaveDevice() throws Exception {
		for (View window : AppTestSupport.windows()) {
			Context c = window.getContext();
			if (window.getClass().getName().equals("com.android.internal.policy.DecorView")) { // its context is the window's
				Field owner = window.getClass().getDeclaredField("mWindow");
				owner.setAccessible(true);
				c = ((Window) owner.get(window)).getContext();
			}
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (c instanceof Activity && !((Activity) c).isDestroyed()) {
				while (shadowOf((Activity) c).getNextStartedActivity() != null
						| shadowOf((Activity) c).getNextStartedActivityForResult() != null) {
					// the screens that the old ones asked for do not open on the next device
				}
				Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
				instrumentation.callActivityOnPause((Activity) c);
				instrumentation.callActivityOnStop((Activity) c);
				instrumentation.callActivityOnDestroy((Activity) c);
			}
		}
		for (int i = 0; i < 10; i++) { // answers already on their way still reach the old screens
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
	}

	/** From the home page into the PK window. */
	public static Activity pk(Accounts.User user) throws Exception {
		Activity home = home(user);
		home.findViewById(R.id.homePage_aboutWar_block).performClick();
		return AppTestSupport.next(home);
	}

	/** The shown text of one of the PK window's pages (0 doubles, 1 singles, 2 state, 3 nearby). */
	public static String page(Activity pk, int index) {
		Class<?>[] kinds = { DoubleCompetitionFragment.class, SingleCompetitionFragment.class, DataFragment.class, NearFragment.class };
		for (Fragment f : ((FragmentActivity) pk).getSupportFragmentManager().getFragments()) {
			if (kinds[index].isInstance(f) && f.getView() != null) {
				return text(f.getView());
			}
		}
		return "";
	}

	/** The view with that id on one of the PK window's pages. */
	public static View view(Activity pk, int page, int id) {
		Class<?>[] kinds = { DoubleCompetitionFragment.class, SingleCompetitionFragment.class, DataFragment.class, NearFragment.class };
		for (Fragment f : ((FragmentActivity) pk).getSupportFragmentManager().getFragments()) {
			if (kinds[page].isInstance(f) && f.getView() != null) {
				return f.getView().findViewById(id);
			}
		}
		return null;
	}

	/** Sets the score being entered (the +/- buttons of the score board under `board`) to a:b. */
	public static void enterScore(View board, int a, int b) {
		int[][] sides = { { R.id.score_left_tv, R.id.scoreIncrease_left_btn, R.id.scoreDecrease_left_btn, a },
				{ R.id.score_right_tv, R.id.scoreIncrease_right_btn, R.id.scoreDecrease_right_btn, b } };
		for (int[] side : sides) {
			TextView shown = (TextView) board.findViewById(side[0]);
			while (Integer.parseInt(shown.getText().toString()) != side[3]) {
				board.findViewById(Integer.parseInt(shown.getText().toString()) < side[3] ? side[1] : side[2]).performClick();
			}
		}
	}

	/** Opens the user's game shown with that label in the state tab; returns the detail window. */
	public static Activity openFromList(Activity pk, String label) throws Exception {
		pk.findViewById(R.id.scoreRb).performClick();
		waitForText(pk, 2, label);
		clickRow(pk, label);
		return AppTestSupport.next(pk);
	}

	/** The delete buttons of the innings entered on a score board, in order. */
	public static List<View> innings(View board) {
		List<View> found = new ArrayList<View>();
		collect(board, found);
		return found;
	}

	private static void collect(View view, List<View> found) {
		if (view.getId() == R.id.deleteScoreIv && view.isShown()) {
			found.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** The seats of the court that a page shows (top left, top right, bottom left, bottom right). */
	public static View[] seatsOf(Activity pk, int page) {
		for (Fragment f : ((FragmentActivity) pk).getSupportFragmentManager().getFragments()) {
			View court = f.getView() == null ? null : court(f.getView());
			if (court != null && page(pk, page).equals(text(f.getView()))) {
				return ((CreateDoublesCompetitionView) court).getAllImageView();
			}
		}
		throw new AssertionError("no court on page " + page);
	}

	private static View court(View view) {
		if (view instanceof CreateDoublesCompetitionView && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = court(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public static void waitForText(Activity pk, int page, String text) throws Exception {
		waitLong(() -> page(pk, page).contains(text));
	}

	/** Waits up to 25 s, for what the screens learn by their 10-second polls. */
	public static void waitLong(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 25000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** The activity that `from` started for a result: shown, then its answer handed back to `from`. */
	public static Activity startedForResult(Activity from, Class<? extends Activity> kind) throws Exception {
		AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		shadowOf(from).getNextStartedActivity();
		if (!kind.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent());
		}
		return Robolectric.buildActivity(kind, intent).setup().get();
	}

	/** Hands the result that `child` finished with to the activity that started it. */
	public static void answer(Activity from, Activity child) {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of a list that shows the text (the row's own listener, else the list's). */
	public static void clickRow(Activity activity, String text) throws Exception {
		AppTestSupport.waitFor(() -> findRow(activity.getWindow().getDecorView(), text) != null);
		View row = findRow(activity.getWindow().getDecorView(), text);
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int pos = list.getPositionForView(row);
		if (!row.hasOnClickListeners() || !row.performClick()) {
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View findRow(View view, String text) {
		if (view.getParent() instanceof AdapterView && text(view).contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findRow(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Picks a friend in the contact picker that `from` opened. */
	public static void pickContact(Activity from, String nick) throws Exception {
		Activity chooser = startedForResult(from, com.weldeRo.contactBook.ContactChooseWindow.class);
		clickRow(chooser, nick);
		answer(from, chooser);
	}

	/** The text of the QR code that the last popup shows, read as a scanner would read it. */
	public static String shownQrCode() throws Exception {
		String[] text = new String[1];
		AppTestSupport.waitFor(() -> (text[0] = decode(qrImage())) != null);
		return text[0];
	}

	private static String decode(Bitmap code) {
		if (code == null) {
			return null;
		}
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/** The code image of the QR popup on screen (whichever popup came last). */
	private static Bitmap qrImage() {
		for (View window : AppTestSupport.windows()) {
			ImageView code = (ImageView) window.findViewById(R.id.amplification_iamgeview);
			if (code != null && code.isShown() && code.getDrawable() instanceof BitmapDrawable) {
				return ((BitmapDrawable) code.getDrawable()).getBitmap();
			}
		}
		return null;
	}

	/** From the user's home page into the message list (我的 → 消息), once it shows `content`. */
	public static Activity messages(Activity home, String content) throws Exception {
		home.findViewById(R.id.homePage_aboutSelf_block).performClick();
		Activity self = AppTestSupport.next(home);
		self.findViewById(R.id.selfPage_message).performClick();
		AppTestSupport.waitFor(() -> findRow(self.getWindow().getDecorView(), content) != null);
		return self;
	}

	/** In the message list, taps agree or refuse on the message that says `content`. Returns the list. */
	public static Activity answerMessage(Activity home, String content, boolean agree) throws Exception {
		Activity self = messages(home, content);
		findRow(self.getWindow().getDecorView(), content).findViewById(agree ? R.id.msgLeftBtn : R.id.msgRightBtn).performClick();
		return self;
	}

	/** Waits until no window shows the text any more (a progress message gone: the answer has come). */
	public static void waitGone(String text) throws Exception {
		AppTestSupport.waitFor(() -> {
			for (View root : AppTestSupport.windows()) {
				if (AppTestSupport.find(root, text) != null) {
					return false;
				}
			}
			return true;
		});
	}

	/** Taps the view that shows the text, or the nearest one around it that takes taps (a list row). */
	public static void tap(String text) throws Exception {
		View[] target = new View[1];
		AppTestSupport.waitFor(() -> (target[0] = tappable(text)) != null);
		target[0].performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View tappable(String text) throws Exception {
		for (View root : AppTestSupport.windows()) {
			for (View v = AppTestSupport.find(root, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.hasOnClickListeners()) {
					return v;
				}
			}
		}
		return null;
	}

	/** Taps the scanner icon of the PK window and hands it what the scanner read from a code. */
	public static void scan(Activity pk, String code) {
		pk.findViewById(R.id.actionBar_rightIcon).performClick();
		Intent request = shadowOf(pk).getNextStartedActivityForResult().intent;
		shadowOf(pk).getNextStartedActivity();
		if (!CaptureActivity.class.getName().equals(request.getComponent().getClassName())) {
			throw new AssertionError("started " + request.getComponent());
		}
		shadowOf(pk).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The number of rows that a pull-to-refresh list holds (without its pull rows). */
	public static int rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	/** Drags the list to its last (or first) row and on past it, as a finger would. */
	public static void toEnd(PullToRefreshListView list, boolean last) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // an earlier pull's answer shown a while
		ListView rows = list.getRefreshableView();
		for (int i = 0; i < 5 && (last ? rows.getLastVisiblePosition() < rows.getCount() - 1 : rows.getFirstVisiblePosition() > 0); i++) {
			pull(list, !last);
		}
		pull(list, !last);
	}

	/** Drags a pull-to-refresh view down and lets go, as a finger would. */
	public static void pullDown(View view) {
		pull(view, true);
	}

	/** Drags a pull-to-refresh view down (or up, at its end) and lets go, as a finger would. */
	public static void pull(View view, boolean down) {
		int from = down ? 10 : view.getHeight() - 10, step = down ? 30 : -30;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 22; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 100, from + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, from + 22 * step, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
