/*
 * Tests the ranking window opened from the record page's action-bar icon: an empty ranking, a
 * failing answer that arrives after the window has gone, and both ranking orders plus a PK request
 * sent from a ranked player's card. Users and games are built on a server that all tests share, so
 * any change to shared games is undone.
 */
package com.weldeRo.record;

import static com.weldeRo.playerkiller.PkTestSupport.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.Games;

/** The rankings by win rate and by games, and a PK request sent from a ranked player's card. */
@RunWith(RobolectricTestRunner.class)
public class PkRankingTest {
	@After
	public void closeScreens() throws Exception {
		leaveDevice();
	}

	@Test
	public void withNoFinishedGameTheRankingShowsTheEmptyFace() throws Exception {
		Accounts.User v = user("13967812009", "新人");
		java.util.Map<Games.Game, Integer> finished = new java.util.HashMap<Games.Game, Integer>();
		// Every game with status 2 or 10 is hidden as -1 so the ranking sees no finished game; the
		// scan stops at the first missing id.
		for (int id = 1; games().byId(id) != null; id++) {
			Games.Game g = games().byId(id);
			if (g.status == 2 || g.status == 10) {
				finished.put(g, g.status);
				g.status = -1;
			}
		}
		try {
			Activity record = PkRecordsTest.record(v);
			record.findViewById(R.id.actionBar_rightIcon).performClick();
			Activity ranks = AppTestSupport.next(record);
			AppTestSupport.waitFor(() -> AppTestSupport.screenText(ranks).contains("数据信息为空"));
		} finally {
			// The saved statuses are restored even when the wait fails, because later tests share
			// these games.
			finished.forEach((g, status) -> g.status = status);
		}
	}

	@Test
	public void aFailureAnsweredAfterLeavingTheRankingIsIgnored() throws Exception {
		Activity record = PkRecordsTest.record(user("13967812010", "等榜"));
		java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
		// The routed handler holds its answer until the latch opens and then fails; restore puts
		// back the normal ranking path.
		Runnable restore = AppTestSupport.route("v1.0/pk/ranking", req -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			throw new IllegalStateException("the ranking is down");
		});
		try {
			record.findViewById(R.id.actionBar_rightIcon).performClick();
			android.content.Intent intent = org.robolectric.Shadows.shadowOf(record).getNextStartedActivity();
			org.robolectric.android.controller.ActivityController<RankListWindow> ranks =
					org.robolectric.Robolectric.buildActivity(RankListWindow.class, intent).setup();
			// The window is destroyed before the failure is released, then the looper runs for a
			// second so the late answer reaches a closed window; the test passes if nothing
			// throws.
			ranks.pause().stop().destroy();
			answer.countDown();
			Thread.sleep(500);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		} finally {
			// Counting down again releases the handler if an earlier step threw.
			answer.countDown();
			restore.run();
		}
	}

	@Test
	public void theRankingsLeadWithTheBestRateAndTheMostGamesAndACardSendsAPkRequest() throws Exception {
		Accounts.User champion = user("13967812001", "冠军"), busy = user("13967812002", "场次王"),
				o1 = user("13967812003", "陪练一"), o2 = user("13967812004", "陪练二"), v = user("13967812005", "看客");
		// 30 wins of 21:10 give the champion a 100% rate; the busy player's 35 games with one loss
		// give the most games but a lower rate.
		for (int i = 0; i < 30; i++) {
			finished(champion, o1, "21:10");
		}
		for (int i = 0; i < 35; i++) {
			finished(busy, o2, i == 0 ? "1:21" : "21:1");
		}
		Activity record = PkRecordsTest.record(v);
		record.findViewById(R.id.actionBar_rightIcon).performClick();
		Activity ranks = AppTestSupport.next(record);
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(ranks).contains("1\n冠军\n100%\n胜率"));
		ranks.findViewById(R.id.rankSessionRb).performClick();
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(ranks).contains("1\n场次王\n35\n局数"));

		tap("冠军");
		AppTestSupport.clickText("发起挑战");
		AppTestSupport.waitFor(() -> "挑战请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The champion answers on a fresh device, agreeing to the request the viewer sent.
		Activity answered = answerMessage(home(champion), "看客向您发起了PK请求", true);
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(answered).contains("PK请求回复成功") || !answered.findViewById(R.id.msgLeftBtn).isShown());

		messages(home(v), "冠军接受了您的PK请求");
		Activity pk = pk(v);
		pk.findViewById(R.id.singlePlayRb).performClick();
		waitForText(pk, 1, "开始比赛");
		assertTrue(page(pk, 1).contains("冠军"));
	}
}
