/*
 * Drives the singles page of the PK window as a game's creator: each test builds a started game on
 * the test server, enters innings with the score board's +/- buttons, and checks both the board's
 * delete buttons and the server's game record.
 */
package com.weldeRo.playerkiller;

import static com.weldeRo.playerkiller.PkTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Accounts;
import standin.Games;

/** The creator scores a started game on the PK page. */
@RunWith(RobolectricTestRunner.class)
public class PkScoringTest {
	@After
	public void closeScreens() throws Exception {
		leaveDevice();
	}

	@Test
	public void theCreatorUploadsDeletesAndFinishesTheScore() throws Exception {
		Accounts.User a = user("13967807001", "甲"), b = user("13967807002", "乙");
		Games.Game game = started(a, b);
		Activity pk = pk(a);
		pk.findViewById(R.id.singlePlayRb).performClick();
		waitForText(pk, 1, "下一局");
		View board = view(pk, 1, R.id.competitionScoreLv);
		View next = view(pk, 1, R.id.restartBtn);

		next.performClick();
		// With the board still at 0:0, the next-inning button only raises this toast and adds no
		// inning.
		assertEquals("请输入本局比分，比分不能为0:0", ShadowToast.getTextOfLatestToast());
		enterScore(board, 21, 15);
		next.performClick();
		AppTestSupport.waitFor(() -> innings(board).size() == 1);
		enterScore(board, 8, 10);
		next.performClick();
		AppTestSupport.clickText("确定");
		AppTestSupport.waitFor(() -> innings(board).size() == 2);
		// The server keeps innings as "left:right" strings in the order they were entered.
		assertEquals(Arrays.asList("21:15", "8:10"), game.innings);

		innings(board).get(1).performClick();
		AppTestSupport.clickText("确定");
		AppTestSupport.waitFor(() -> innings(board).size() == 1);
		assertEquals(Arrays.asList("21:15"), game.innings);

		// The 21:19 left on the board when the game is ended is saved as a last inning, so the
		// server ends with two innings after the deletion.
		enterScore(board, 21, 19);
		view(pk, 1, R.id.overBtn).performClick();
		AppTestSupport.clickText("确定");
		waitForText(pk, 1, "创建单打比赛");
		assertEquals(Arrays.asList("21:15", "21:19"), game.innings);
		assertEquals(5, game.status);
	}

	@Test
	public void aGameEndedAtNoScoreIsVoid() throws Exception {
		Accounts.User a = user("13967807011", "甲"), b = user("13967807012", "乙");
		Games.Game game = started(a, b);
		Activity pk = pk(a);
		pk.findViewById(R.id.singlePlayRb).performClick();
		waitForText(pk, 1, "下一局");
		view(pk, 1, R.id.overBtn).performClick();
		AppTestSupport.clickText("确定");
		waitForText(pk, 1, "创建单打比赛");
		// Ending with no inning at all leaves status -1, not the 5 of a scored game.
		assertEquals(-1, game.status);
	}
}
