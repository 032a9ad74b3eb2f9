/*
 * Follows games after a score is submitted, opening each game's detail window from the state list
 * by a status label. One test refuses a score, then deletes and re-enters the last inning, and has
 * the corrected score accepted. One test checks the joiner waiting while the creator records, then
 * the creator recording on a second game. One test answers score requests straight from the
 * message list. The game objects are read after each step for status and innings.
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

import standin.Accounts;
import standin.Games;

/** After the score: the detail window's steps, opened from the state tab. */
@RunWith(RobolectricTestRunner.class)
public class PkConfirmTest {
	@After
	public void closeScreens() throws Exception {
		leaveDevice();
	}

	@Test
	public void aRefusedScoreIsReEnteredAndThenAccepted() throws Exception {
		Accounts.User a = user("13967808001", "甲"), b = user("13967808002", "乙");
		// The game starts with three submitted innings, and the second user is the one asked to
		// confirm them.
		Games.Game game = submitted(a, b, "21:15", "15:21", "21:19");
		Activity pk = pk(b);
		Activity detail = openFromList(pk, "待确认");
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(detail).contains("拒绝"));
		// Refusing closes the detail and sets status 6. Handing the detail's result back raises a
		// notification banner on the calling activity.
		detail.findViewById(R.id.refusedBtn).performClick();
		AppTestSupport.waitFor(detail::isFinishing);
		assertEquals(6, game.status);
		answer(pk, detail);
		AppTestSupport.waitFor(() -> text(pk.findViewById(R.id.niftyNotificationBaseLayout)).contains("比分确认"));

		Activity again = openFromList(pk, "待记录");
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(again).contains("结束比赛"));
		View board = again.findViewById(R.id.competitionScoreLv);
		// Clicking the third inning and confirming removes it, leaving two rows before the 19:21
		// inning is entered in its place.
		innings(board).get(2).performClick();
		AppTestSupport.clickText("确定");
		AppTestSupport.waitFor(() -> innings(board).size() == 2);
		enterScore(board, 19, 21);
		again.findViewById(R.id.overBtn).performClick();
		AppTestSupport.clickText("确定");
		AppTestSupport.waitFor(again::isFinishing);
		assertEquals(8, game.status);
		// The first two innings are kept, and the re-entered inning replaces the refused 21:19.
		// Ending sets status 8.
		assertEquals("21:15,15:21,19:21", String.join(",", game.innings));

		// The creator confirms the corrected score, which sets status 2 and lists the game under
		// the finished label.
		Activity sure = openFromList(pk(a), "待确认");
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(sure).contains("同意"));
		sure.findViewById(R.id.agreenBtn).performClick();
		AppTestSupport.waitFor(sure::isFinishing);
		assertEquals(2, game.status);
		Activity done = openFromList(pk(a), "已完成");
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(done).contains("比赛已完成"));
	}

	@Test
	public void theJoinerWaitsForTheScoreThatTheCreatorRecordsInTheDetail() throws Exception {
		Accounts.User a = user("13967808011", "甲"), b = user("13967808012", "乙");
		Games.Game first = started(a, b);
		Activity pk = pk(b);
		Activity waiting = openFromList(pk, "进行中");
		// The joiner's detail only shows a waiting text. The score is recorded by direct calls as
		// the creator, and the waiting screen then finishes without any tap.
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(waiting).contains("比赛进行中，等待创建者录入比分"));
		as(a, "game/uploadScore", "gameId", "" + first.id, "round", "1", "score", "21:10");
		as(a, "game/endScore", "gameId", "" + first.id, "remark", "");
		waitLong(waiting::isFinishing);
		answer(pk, waiting);
		AppTestSupport.waitFor(() -> text(pk.findViewById(R.id.niftyNotificationBaseLayout)).contains("比分确认"));
		// After the result comes back, the view pager is expected on its second page.
		assertEquals(1, ((android.support.v4.view.ViewPager) pk.findViewById(R.id.fragment_viewpager)).getCurrentItem());

		// A second game between the same two users checks the creator's side, where the detail
		// offers the end button and takes the score.
		Games.Game second = started(a, b);
		Activity mine = pk(a);
		Activity recording = openFromList(mine, "进行中");
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(recording).contains("结束比赛"));
		enterScore(recording.findViewById(R.id.competitionScoreLv), 21, 9);
		recording.findViewById(R.id.overBtn).performClick();
		AppTestSupport.clickText("确定");
		AppTestSupport.waitFor(recording::isFinishing);
		assertEquals(5, second.status);
		assertEquals("21:9", String.join(",", second.innings));
	}

	@Test
	public void theScoreIsAnsweredInTheMessageList() throws Exception {
		Accounts.User a = user("13967808021", "甲"), b = user("13967808022", "乙");
		Games.Game agreed = submitted(a, b, "21:15");
		// The first score is agreed straight from its message row and ends at status 2. The asker
		// then sees the confirmation message.
		Activity list = answerMessage(home(b), "甲提交了比赛比分（21:15），请确认", true);
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(list).contains("已同意"));
		assertEquals(2, agreed.status);
		messages(home(a), "乙确认了比赛比分");

		Games.Game refused = submitted(a, b, "21:17");
		// Refusing the second score from the message row opens the detail, where the refusing
		// player can record instead; the status becomes 6.
		Activity self = answerMessage(home(b), "甲提交了比赛比分（21:17），请确认", false);
		Activity detail = AppTestSupport.next(self);
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(detail).contains("结束比赛"));
		assertEquals(6, refused.status);
		// The refusing player records 17:21 and asks for confirmation. When the creator also
		// refuses that score, the game ends at status 10.
		as(b, "game/uploadScore", "gameId", "" + refused.id, "round", "1", "score", "17:21");
		as(b, "game/requestConfirm", "gameId", "" + refused.id);
		Activity differ = answerMessage(home(a), "乙提交了比赛比分（17:21），请确认", false);
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(differ).contains("已拒绝"));
		assertEquals(10, refused.status);
	}
}
