package com.weldeRo.contactBook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;
import com.weldeRo.DAL.ContactRequirDAL;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Accounts;

/** What the contact tests share: users with friends, the contact book from the home page, gestures. */
public class ContactTestSupport {
	public static final String PASSWORD = "secret1";

	/** A user with friends of the given nicknames; their phones follow the user's (phone + "01", ...). */
	public static Accounts.User userWithFriends(String phone, String nick, String... friendNicks) throws Exception {
		Accounts.User me = AppTestSupport.createUser(phone, PASSWORD, nick);
		for (int i = 0; i < friendNicks.length; i++) {
			Accounts.User friend = AppTestSupport.createUser(phone + String.format("%02d", i + 1), PASSWORD, friendNicks[i]);
			friend.contactPhoneName = friend.phoneNo;
			AppTestSupport.server().friends.link(me.id, friend.id);
		}
		return me;
	}

	/** Logs in from the start, taps the contact book tile and waits until the list has loaded. */
	public static Activity openBook(String phone) throws Exception {
		Activity home = AppTestSupport.loginFromStart(phone, PASSWORD);
		home.findViewById(R.id.homePage_activity_block).performClick();
		Activity book = AppTestSupport.next(home);
		AppTestSupport.waitFor(() -> book.findViewById(R.id.getContactLoadingLayout).getVisibility() != View.VISIBLE);
		return book;
	}

	/** Logs in from the start, opens the own pages from the home page and there the messages; waits for the list. */
	public static Activity openMessages(String phone) throws Exception {
		Activity home = AppTestSupport.loginFromStart(phone, PASSWORD);
		home.findViewById(R.id.homePage_aboutSelf_block).performClick();
		Activity self = AppTestSupport.next(home);
		self.findViewById(R.id.selfPage_message).performClick();
		AppTestSupport.waitFor(() -> self.findViewById(R.id.selfMsgLv) != null
				&& self.findViewById(R.id.getNearLoadingLayout).getVisibility() != View.VISIBLE);
		return self;
	}

	/** The message row (on screen) whose text holds the given words. */
	public static View messageRow(Activity self, String words) {
		ViewGroup list = ((PullToRefreshListView) self.findViewById(R.id.selfMsgLv)).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView content = (TextView) list.getChildAt(i).findViewById(R.id.msgContentTv);
			if (content != null && content.getText().toString().contains(words)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The nicknames in the local friend table, in its order. */
	public static List<String> storedFriends() {
		List<String> names = new ArrayList<String>();
		ContactRequirDAL.getInstance().requirContacts("", null, 0, 0, false, results -> {
			for (Object item : (List<?>) results[1]) {
				names.add(((ContactBookItem) item).getNickName());
			}
		});
		return names;
	}

	/** A finger moving from (x0, y0) to (x1, y1) over the view, slowly, and held still before lifting. */
	public static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 13; i++) {
			float f = Math.min(i, 10) / 10f;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1400, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the animation set on the view to its end, as the frames drawn on a display would. */
	public static void playAnimation(View view) {
		long now = AnimationUtils.currentAnimationTimeMillis();
		view.getAnimation().getTransformation(now, new Transformation());
		view.getAnimation().getTransformation(now + 1000, new Transformation());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws two frames of the screen, as a display would (views leaving with an animation go then). */
	public static void drawFrames(Activity screen) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		screen.getWindow().getDecorView().draw(canvas);
		screen.getWindow().getDecorView().draw(canvas);
	}

	/** Taps the confirm button (button2) of the dialog shown last. */
	public static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button2).performClick();
	}
}
