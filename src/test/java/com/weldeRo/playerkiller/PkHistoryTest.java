/*
 * Checks the state tab, the third page of the PK screen. Its list loads a user's games in pages of
 * twenty; a pull at the bottom loads the rest, and a pull at the top reloads the first page. Games
 * left in different states open the detail at the matching text, or close it with a toast. Games
 * are set up by direct calls, and settle keeps the main looper running while real time passes.
 */
package com.weldeRo.playerkiller;

import static com.weldeRo.playerkiller.PkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;

/** The state tab: the user's games in pages, and each opened at its step. */
@RunWith(RobolectricTestRunner.class)
public class PkHistoryTest {
	@After
	public void closeScreens() throws Exception {
		leaveDevice();
	}

	@Test
	public void theGamesComeTwentyAtATimeAndAPullReloadsThem() throws Exception {
		Accounts.User a = user("13967809001", "甲"), b = user("13967809002", "乙");
		// Twenty-one games make one full page of 20 plus one more.
		for (int i = 0; i < 21; i++) {
			finished(a, b, "21:" + i);
		}
		Activity pk = pk(a);
		pk.findViewById(R.id.scoreRb).performClick();
		PullToRefreshListView list = (PullToRefreshListView) view(pk, 2, R.id.competitionCond_lv);
		AppTestSupport.waitFor(() -> rows(list) == 20);
		// The first bottom pull loads the 21st game. The second pull must add nothing, and settle
		// gives any late answer time to show before the count is checked.
		toEnd(list, true);
		AppTestSupport.waitFor(() -> rows(list) == 21);
		toEnd(list, true);
		settle();
		assertEquals(21, rows(list));
		assertTrue(list.isShown());
		assertTrue(page(pk, 2).contains("已完成"));

		submitted(a, b, "11:21");
		// A top pull reloads only the first page, so the count drops back to 20 and the newly
		// submitted game appears in it.
		toEnd(list, false);
		AppTestSupport.waitFor(() -> rows(list) == 20 && page(pk, 2).contains("等待对方确认"));
	}

	@Test
	public void eachGameOpensAtItsStepBySideAndStatus() throws Exception {
		Accounts.User a = user("13967809011", "甲"), b = user("13967809012", "乙"), c = user("13967809013", "丙"),
				d = user("13967809014", "丁");
		// Four games for the first user, each in a different state: ended while started, refused,
		// refused then resubmitted and disputed, and a lobby created by another user where the
		// first user has a seat.
		int voided = started(a, b).id;
		as(a, "game/end", "gameId", "" + voided, "remark", "");
		int refused = submitted(a, b, "21:15").id;
		as(b, "game/confirmGame", "gameId", "" + refused, "isAgree", "0");
		int differ = submitted(a, c, "21:18").id;
		as(c, "game/confirmGame", "gameId", "" + differ, "isAgree", "0");
		as(c, "game/requestConfirm", "gameId", "" + differ);
		as(a, "game/divergence", "gameId", "" + differ);
		String lobby = as(d, "game/create", "gameType", "1").get("gameId").getAsString();
		as(d, "game/addPlayer", "gameId", lobby, "field", "1", "position", "1", "playerId", "" + a.id, "type", "0");

		Activity pk = pk(a);
		Activity detail = openFromList(pk, "已作废");
		// A voided game's detail finishes at once with a toast instead of showing its page.
		AppTestSupport.waitFor(detail::isFinishing);
		assertEquals("比赛已经作废", ShadowToast.getTextOfLatestToast());
		assertShows(openFromList(pk, "待记录"), "等待对手录入比分");
		assertShows(openFromList(pk, "分歧"), "双方比分存在分歧");
		assertShows(openFromList(pk, "待开始"), "退出比赛");
	}

	private static void assertShows(Activity detail, String text) throws Exception {
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(detail).contains(text));
	}

	/** Lets the screen take the answers on their way (a second or so). */
	private static void settle() throws InterruptedException {
		// Forty rounds of 50 ms looper time and 25 ms of sleep come to about 2 s of looper time
		// and 1 s of wall time.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(25);
		}
	}
}
