/*
 * Robolectric tests that seed finished, drawn and disputed games through the shared test helpers,
 * then open the record screen from the home page and read what it shows. One test checks the win,
 * loss and ambiguity counts, the list of recent games and the twelve monthly chart values, plus
 * the all-zero screen of a user with no games. The other checks paging of the full record list,
 * then a game's detail and its share page. Each result arrives asynchronously, so every check
 * polls with waitFor before asserting. The chart values are read by reflection because ChartView
 * keeps them in a private field.
 */
package com.weldeRo.record;

import static com.weldeRo.playerkiller.PkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;
import com.weldeRo.Libtoolbox.ChartView;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;

import standin.Accounts;
import standin.Games;

/** My record: the win and loss table, the last games, the months; more records, a game and its sharing. */
@RunWith(RobolectricTestRunner.class)
public class PkRecordsTest {
	/**
	 * Runs after every test so that screens opened by one test do not carry over into the next.
	 */
	@After
	public void closeScreens() throws Exception {
		leaveDevice();
	}

	/**
	 * The record screen is reached through the home tile with the venuesBooking id; the activity
	 * started by that click is returned.
	 */
	static Activity record(Accounts.User user) throws Exception {
		Activity home = home(user);
		home.findViewById(R.id.homePage_venuesBooking_block).performClick();
		return AppTestSupport.next(home);
	}

	@Test
	public void myRecordCountsTheFinishedGamesAndShowsTheLastThreeAndTheMonths() throws Exception {
		Accounts.User a = user("13967811001", "甲"), b = user("13967811002", "乙"), c = user("13967811003", "丙"),
				d = user("13967811004", "丁");
		// For user a: one straight win, one 2:1 win, one loss (b is listed first and wins 21:17),
		// and one 1:1 game.
		finished(a, b, "21:10");
		finished(a, b, "21:12", "19:21", "21:5");
		finished(b, a, "21:17");
		finished(a, c, "21:15", "15:21");
		// Disputed game: c refuses the score, c asks for confirmation, then a raises a divergence.
		// This is expected to fill the ambiguity column.
		Games.Game disputed = submitted(a, c, "21:9");
		as(c, "game/confirmGame", "gameId", "" + disputed.id, "isAgree", "0");
		as(c, "game/requestConfirm", "gameId", "" + disputed.id);
		as(a, "game/divergence", "gameId", "" + disputed.id);

		Activity record = record(a);
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(record).contains("50.0%"));
		// The row reads wins 2, losses 1, ambiguous 1, and 50.0%. That rate matches 2 out of the
		// 2+1+1 games counted in the row.
		assertTrue(AppTestSupport.screenText(record).contains("胜\n负\n胜负歧义\n胜率\n2\n1\n1\n50.0%"));
		ListView last = (ListView) record.findViewById(R.id.recordCompLv);
		// a has more finished games than three, but the recent list is expected to hold exactly
		// three rows.
		AppTestSupport.waitFor(() -> last.getAdapter() != null && last.getAdapter().getCount() == 3);
		AppTestSupport.waitFor(() -> chart(record) != null);
		assertEquals(12, chart(record).length);
		// getMonthValue is 1-based, so subtracting 1 gives the current month's index: March is 3,
		// so index 2.
		assertEquals("50.0", chart(record)[LocalDate.now().getMonthValue() - 1]);
		// monthValue % 12 is the following month, and it wraps December (12) to January (0). No
		// games fall there, so it reads "0".
		assertEquals("0", chart(record)[LocalDate.now().getMonthValue() % 12]);

		Activity empty = record(d);
		// User d has no games, so the empty-state text shows and every figure is zero.
		AppTestSupport.waitFor(() -> empty.findViewById(R.id.noMeetingTv).isShown());
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(empty).contains("胜率\n0\n0\n0\n0"));
	}

	@Test
	public void moreRecordsComeTwentyAtATimeAndAGameIsShownAndShared() throws Exception {
		Accounts.User a = user("13967811011", "甲"), b = user("13967811012", "乙");
		// 21 games, each won by a 2:1: first set 21:i for i from 0 to 20, then 17:21 and 21:16.
		for (int i = 0; i < 21; i++) {
			finished(a, b, "21:" + i, "17:21", "21:16");
		}
		Activity record = record(a);
		record.findViewById(R.id.recordMoreBtn).performClick();
		Activity more = AppTestSupport.next(record);
		PullToRefreshListView list = (PullToRefreshListView) more.findViewById(R.id.recordMoreLv);
		// The first page holds 20 rows. Scrolling to the end loads the 21st.
		AppTestSupport.waitFor(() -> rows(list) == 20);
		toEnd(list, true);
		AppTestSupport.waitFor(() -> rows(list) == 21);

		clickRow(more, "乙");
		Activity detail = AppTestSupport.next(more);
		// The detail text runs opponent, sets won 2, sets lost 1, then 21 from the first set's
		// score.
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(detail).contains("乙\n2\n1\n21\n"));
		detail.findViewById(R.id.actionBar_rightIcon).performClick();
		// The share menu is the most recent popup window. Its WeChat icon opens the share page.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.weixinIv).performClick();
		Activity share = AppTestSupport.next(detail);
		assertTrue(AppTestSupport.screenText(share).contains("羽毛球比赛：甲 2:1 乙"));
		share.findViewById(R.id.shareBtn).performClick();
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(share).contains("分享成功"));
		assertTrue(AppTestSupport.screenText(share).contains("微信"));
	}

	/** The monthly rates that the chart draws (null before they come). */
	private static String[] chart(Activity record) throws Exception {
		// Before the screen sets the field it is null, which is what the waitFor in the first test
		// polls for.
		Field data = ChartView.class.getDeclaredField("data");
		data.setAccessible(true);
		return (String[]) data.get(record.findViewById(R.id.winRateChart));
	}
}
