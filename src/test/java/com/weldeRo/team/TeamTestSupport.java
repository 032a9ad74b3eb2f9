package com.weldeRo.team;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;

import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.Accounts;
import standin.StandInServer;

/** What the team tests share: users, reaching the screens and finding what they show. */
public class TeamTestSupport {
	public static final String PWD = "secret1";

	public static StandInServer server() throws Exception {
		return AppTestSupport.server();
	}

	public static Accounts.User user(String phone, String nick) throws Exception {
		return AppTestSupport.createUser(phone, PWD, nick);
	}

	/**
	 * Logs the user in from the app's start; the home page. A new process has no token yet (the app
	 * asks for the profile before it stores the new one), so the last user's token goes.
	 */
	public static Activity login(Accounts.User user) throws Exception {
		BaseApplication.getInstance().userToken = null;
		Activity home = AppTestSupport.loginFromStart(user.phoneNo, PWD);
		waitFor(() -> String.valueOf(user.id).equals(DBConfiguration.selfInfo.getUserId()));
		return home;
	}

	/** From the home page to "my teams", its first page loaded. */
	public static TeamWindow openTeams(Activity home) throws Exception {
		home.findViewById(R.id.homePage_team).performClick();
		TeamWindow teams = (TeamWindow) AppTestSupport.next(home);
		waitFor(() -> teams.findViewById(R.id.getNearLoadingLayout).getVisibility() != View.VISIBLE);
		return teams;
	}

	/** From the home page through "my teams" and the team's members to its options (TeamMoreWindow or TeamMoreNotCreatorWindow). */
	public static Activity teamMore(Activity home, String team) throws Exception {
		TeamWindow teams = openTeams(home);
		click(rowOf(waitForText(teams, team)));
		Activity members = AppTestSupport.next(teams);
		clickRightIcon(members);
		return AppTestSupport.next(members);
	}

	/** Lets the main looper's clock run on. */
	public static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** From the home page to the message list, its first page loaded. */
	public static Activity openMessages(Activity home) throws Exception {
		home.findViewById(R.id.homePage_aboutSelf_block).performClick();
		Activity self = AppTestSupport.next(home);
		waitFor(() -> self.findViewById(R.id.selfPage_message) != null);
		self.findViewById(R.id.selfPage_message).performClick();
		idle();
		return self;
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		AppTestSupport.waitFor(condition);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The action bar's right icon ("+", "more", "done"). */
	public static void clickRightIcon(Activity activity) {
		activity.getWindow().getDecorView().findViewById(R.id.actionBar_rightIcon).performClick();
		idle();
	}

	/** Waits for a shown view with exactly this text and returns it. */
	public static View waitForText(Activity activity, String text) throws Exception {
		waitFor(() -> find(activity, text) != null);
		return find(activity, text);
	}

	/** Clicks the shown view with exactly this text (in a list: its row). */
	public static void clickText(Activity activity, String text) throws Exception {
		click(waitForText(activity, text));
	}

	/** A click on the view, or on its list row when it sits in a list. */
	public static void click(View view) {
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				if (!v.performClick()) {
					list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				}
				idle();
				return;
			}
		}
		view.performClick();
		idle();
	}

	/** The list row (or other view) holding the view. */
	public static View rowOf(View view) {
		View v = view;
		while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Hands the finished activity's result to the one that started it for a result. */
	public static void returnTo(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** In the picker the caller opened (ContactChooseWindow), picks the named one and returns. */
	public static void pick(Activity caller, String name) throws Exception {
		Activity picker = AppTestSupport.next(caller);
		clickText(picker, name);
		waitFor(picker::isFinishing);
		returnTo(caller, picker);
	}

	/** Pulls the list up from its end, as a finger would, to load the next page. */
	public static void pullUp(PullToRefreshBase<?> pull) {
		if (pull.getRefreshableView() instanceof ListView) {
			ListView list = (ListView) pull.getRefreshableView();
			list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		} else if (pull.getRefreshableView() instanceof ScrollView) {
			ScrollView scroll = (ScrollView) pull.getRefreshableView();
			scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		}
		later(50);
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 60 * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
		idle();
	}

	/** The user leaves the screen for another and comes back to it. */
	public static void reenter(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		idle();
	}

	/** The screen goes (what it polls stops). */
	public static void leave(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		idle();
	}

	/** The row view of the list's item at pos (scrolled to). */
	public static View rowAt(ListView list, int pos) {
		list.setSelection(pos);
		later(50);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** Types into the search bar of the screen and submits it. */
	public static void search(Activity activity, String keyword) {
		((TextView) activity.findViewById(R.id.contactSearchEditText2)).setText(keyword);
		activity.findViewById(R.id.SearchCommitPromptTv).performClick();
		idle();
	}

	/** Clicks the button with this text in the dialog shown last (MenuDialog, ActionSheet). */
	public static void clickInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(find(dialog.getWindow().getDecorView(), text));
	}

	/** Waits for the dialog shown last to show this text. */
	public static void waitForDialog(String text) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
	}

	/** The confirming button (button2) of the MenuDialog shown last. */
	public static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		idle();
	}

	public static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/** How many shown TextViews under root have exactly this text. */
	public static int count(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return 0;
		}
		int n = root instanceof TextView && text.equals(((TextView) root).getText().toString()) ? 1 : 0;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				n += count(((ViewGroup) root).getChildAt(i), text);
			}
		}
		return n;
	}

	/** The first shown TextView (or button) under root whose text is exactly text. */
	public static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
