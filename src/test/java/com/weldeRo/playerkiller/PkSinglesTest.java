/*
 * Robolectric tests of the singles page, seen by the creator and by an invited player. Games are
 * set up either through the page's buttons or directly through the server's pk paths with
 * PkTestSupport.as. Each step waits for text on page 1, because the page learns of most changes
 * from the server. Pull-downs force an immediate refresh where waiting for a poll would be slow.
 * The @After step closes every screen between tests.
 */
package com.weldeRo.playerkiller;

import static com.weldeRo.playerkiller.PkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;
import standin.Games;

@RunWith(RobolectricTestRunner.class)
public class PkSinglesTest {
	@After
	public void closeScreens() throws Exception {
		leaveDevice();
	}

	@Test
	public void theCreatorInvitesReplacesShowsTheCodeAndStarts() throws Exception {
		Accounts.User a = user("13967801001", "甲"), b = user("13967801002", "乙"), c = user("13967801003", "丙");
		AppTestSupport.server().friends.link(a.id, b.id);
		AppTestSupport.server().friends.link(a.id, c.id);
		Activity pk = pk(a);
		pk.findViewById(R.id.singlePlayRb).performClick();
		waitForText(pk, 1, "创建单打比赛");
		pk.findViewById(R.id.createSingleCompBtn).performClick();
		waitForText(pk, 1, "点击显示比赛二维码");
		// The button made the game, so its id is read back from the server as a's game in progress
		// of type 0.
		Games.Game game = games().byId(as(a, "userIngGame", "type", "0").getAsJsonObject("game").get("gameId").getAsInt());

		pk.findViewById(R.id.qrcodeTv).performClick();
		// shownQrCode decodes the popup's bitmap with ZXing, so this checks the drawn image and
		// not just a stored string.
		assertEquals(as(a, "game/qrcode", "gameId", String.valueOf(game.id)).get("qrcode").getAsString(), shownQrCode());

		SingleCompetitionView court = (SingleCompetitionView) pk.findViewById(R.id.singleComView);
		// The first tap on seat 1 fills the empty seat through the contact picker; the second tap
		// on the filled seat picks again and swaps 乙 for 丙.
		court.getAllIv()[1].performClick();
		pickContact(pk, "乙");
		waitForText(pk, 1, "开始比赛");
		court.getAllIv()[1].performClick();
		pickContact(pk, "丙");
		// Seat 1 of the view is field 1, position 0 on the server, which is where the replacement
		// must land.
		AppTestSupport.waitFor(() -> game.seatAt(1, 0).playerId == c.id);
		assertTrue(page(pk, 1).contains("丙"));
		assertFalse(page(pk, 1).contains("乙"));

		pk.findViewById(R.id.startCompBtn).performClick();
		waitForText(pk, 1, "下一局");
		assertEquals(1, game.status);
	}

	@Test
	public void theJoinedPlayerLeavesAndSeesTheCloseAndTheStart() throws Exception {
		Accounts.User a = user("13967801011", "甲"), b = user("13967801012", "乙"), c = user("13967801013", "丙");
		int first = as(a, "game/create", "gameType", "0").get("gameId").getAsInt();
		// The creator seats b directly through the server, so b's page has to discover the game
		// when it loads.
		as(a, "game/addPlayer", "gameId", "" + first, "field", "1", "position", "0", "playerId", "" + b.id, "type", "0");
		Activity pk = pk(b);
		pk.findViewById(R.id.singlePlayRb).performClick();
		waitForText(pk, 1, "退出比赛");
		assertTrue(page(pk, 1).contains("甲"));

		pk.findViewById(R.id.exitCompBtn).performClick();
		AppTestSupport.clickText("确定");
		waitForText(pk, 1, "创建单打比赛");
		// Leaving removes b's seat on the server, not just from the page.
		assertEquals(null, games().byId(first).seatOf(b.id));

		as(a, "game/addPlayer", "gameId", "" + first, "field", "1", "position", "0", "playerId", "" + b.id, "type", "0");
		waitForText(pk, 1, "退出比赛");
		as(a, "game/updatePlayer", "gameId", "" + first, "field", "1", "position", "0", "playerId", "" + c.id, "type", "0");
		// The pull refreshes b's page at once; the page then shows the notification and falls back
		// to the create button.
		pullDown(pk.findViewById(R.id.singleJoinedOutterLayout));
		AppTestSupport.waitFor(() -> text(pk.findViewById(R.id.niftyNotificationBaseLayout)).contains("你已经被创建者替换出比赛"));
		waitForText(pk, 1, "创建单打比赛");

		as(a, "game/updatePlayer", "gameId", "" + first, "field", "1", "position", "0", "playerId", "" + b.id, "type", "0");
		waitForText(pk, 1, "退出比赛");
		as(a, "game/close", "gameId", "" + first);
		pullDown(pk.findViewById(R.id.singleJoinedOutterLayout));
		AppTestSupport.waitFor(() -> text(pk.findViewById(R.id.niftyNotificationBaseLayout)).contains("对手已经关闭比赛"));
		waitForText(pk, 1, "创建单打比赛");

		int second = as(a, "game/create", "gameType", "0").get("gameId").getAsInt();
		as(a, "game/addPlayer", "gameId", "" + second, "field", "1", "position", "0", "playerId", "" + b.id, "type", "0");
		waitForText(pk, 1, "退出比赛");
		as(a, "game/start", "gameId", "" + second);
		pullDown(pk.findViewById(R.id.singleJoinedOutterLayout));
		// Once the game has started, the refresh opens the detail window, where b waits for the
		// creator's scores.
		Activity detail = AppTestSupport.next(pk);
		assertEquals(DataDetailWindow.class, detail.getClass());
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(detail).contains("等待创建者录入比分"));
	}

	@Test
	public void theCreatorPicksTheStadiumOfAStartedGame() throws Exception {
		Accounts.User a = user("13967801021", "甲"), b = user("13967801022", "乙");
		String id = as(a, "game/create", "gameType", "0").get("gameId").getAsString();
		as(a, "game/addPlayer", "gameId", id, "field", "1", "position", "0", "playerId", "" + b.id, "type", "0");
		as(a, "game/start", "gameId", id);
		Activity pk = pk(a);
		pk.findViewById(R.id.singlePlayRb).performClick();
		waitForText(pk, 1, "地点：未选择，点击选择场馆");
		pk.findViewById(R.id.competitionAddr).performClick();
		Activity stadiums = startedForResult(pk, AddressSelectWindow.class);
		clickRow(stadiums, "鼓楼体育中心羽毛球馆");
		stadiums.findViewById(R.id.actionBar_rightIcon).performClick();
		answer(pk, stadiums);
		// The choice counts only after the result reaches the PK window and the server records the
		// stadium.
		AppTestSupport.waitFor(() -> games().byId(Integer.parseInt(id)).stadiumId == 2);
		assertTrue(page(pk, 1).contains("鼓楼体育中心羽毛球馆"));
	}
}
