/*
 * Checks that the PK window's four pages and its radio-button tabs stay in step whether the user
 * taps a tab or swipes the ViewPager. It also checks that the action-bar title follows the page. A
 * doubles game the user has joined must show on the doubles page and as pending on the state page.
 * swipe and frames drive the pager as a finger and the display would.
 */
package com.weldeRo.playerkiller;

import static com.weldeRo.playerkiller.PkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateRen.application.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;

/** The PK window's tabs, and what each page shows of the user's games. */
@RunWith(RobolectricTestRunner.class)
public class PkWindowTest {
	@After
	public void closeScreens() throws Exception {
		leaveDevice();
	}

	@Test
	public void theTabsFollowTapsAndSwipesAndEachPageShowsTheUsersGame() throws Exception {
		Accounts.User a = user("13967805001", "甲"), b = user("13967805002", "乙");
		String id = as(a, "game/create", "gameType", "1").get("gameId").getAsString();
		as(a, "game/addPlayer", "gameId", id, "field", "1", "position", "0", "playerId", "" + b.id, "type", "0");
		Activity pk = pk(b);
		ViewPager pager = (ViewPager) pk.findViewById(R.id.fragment_viewpager);
		// The creator seated b, so the doubles page (0) shows the exit button that a joined player
		// sees.
		waitForText(pk, 0, "退出比赛");
		assertEquals("双打比赛", title(pk));

		pk.findViewById(R.id.singlePlayRb).performClick();
		assertEquals(1, pager.getCurrentItem());
		waitForText(pk, 1, "创建单打比赛");
		assertEquals("单打", title(pk));
		pk.findViewById(R.id.scoreRb).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("状态", title(pk));
		waitForText(pk, 2, "双打比赛");
		assertTrue(page(pk, 2).contains("待开始"));

		// A swipe from the state page moves to the nearby page and must check that tab too.
		swipe(pager, true);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(((RadioButton) pk.findViewById(R.id.nearRb)).isChecked());
		assertEquals("附近", title(pk));
		swipe(pager, false);
		swipe(pager, false);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) pk.findViewById(R.id.singlePlayRb)).isChecked());

		pk.findViewById(R.id.doublesPlayRb).performClick();
		// Frames let the pager finish scrolling before the state tab is tapped again.
		frames(pager);
		pk.findViewById(R.id.scoreRb).performClick();
		waitForText(pk, 2, "待开始");
	}

	private static String title(Activity pk) {
		return ((TextView) pk.getActionBar().getCustomView().findViewById(R.id.actionBar_theme)).getText().toString();
	}

	/** A drag across most of the pager (ViewPager's own fake drag), to the next page or the previous one. */
	private static void swipe(ViewPager pager, boolean toNext) {
		frames(pager);
		pager.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			// Ten steps of 7% of the width drag 70% of the pager, enough to settle on the
			// neighbouring page; a negative step moves forward.
			pager.fakeDragBy((toNext ? -1 : 1) * pager.getWidth() * 0.07f);
		}
		pager.endFakeDrag();
		frames(pager);
	}

	/** A second of the display's frames: the window drawn, which moves the pager's scrolling on. */
	private static void frames(ViewPager pager) {
		// Sixty 16 ms steps make about a second; drawing the root view each step lets the pager's
		// scrolling advance.
		Canvas canvas = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.getRootView().draw(canvas);
		}
	}
}
