/*
 * Covers the doubles lobby on the first page of the PK screen. The creator opens a game, shows its
 * QR code, closes it, opens another, seats three friends, replaces one and starts the game. A
 * joined player seats a friend, leaves, is seated again by direct calls, and follows the start
 * into the detail. Seats on the server's game records are addressed by field and position and
 * checked after each step.
 */
package com.weldeRo.playerkiller;

import static com.weldeRo.playerkiller.PkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
public class PkDoublesTest {
	@After
	public void closeScreens() throws Exception {
		leaveDevice();
	}

	@Test
	public void theCreatorSeatsFriendsReplacesOneClosesAndStarts() throws Exception {
		Accounts.User a = user("13967802001", "甲"), b = user("13967802002", "乙"), c = user("13967802003", "丙"),
				d = user("13967802004", "丁"), e = user("13967802005", "戊");
		// The creator is linked with all four users so that each can be picked from contacts.
		for (Accounts.User f : new Accounts.User[] { b, c, d, e }) {
			AppTestSupport.server().friends.link(a.id, f.id);
		}
		Activity pk = pk(a);
		waitForText(pk, 0, "创建双打比赛");
		pk.findViewById(R.id.createCompBtn).performClick();
		waitForText(pk, 0, "关闭比赛");
		// The game id is read back from the server, so the QR text and the later close can be
		// checked against this exact game.
		Games.Game first = games().byId(as(a, "userIngGame", "type", "1").getAsJsonObject("game").get("gameId").getAsInt());
		pk.findViewById(R.id.QRCodeTv).performClick();
		// The code text must carry the doubles type, the creator and this game.
		assertTrue(shownQrCode().contains("bytype=1&creatorId=" + a.id + "&gameId=" + first.id));
		pk.findViewById(R.id.closeCompBtn).performClick();
		AppTestSupport.clickText("确定");
		waitForText(pk, 0, "创建双打比赛");
		// Closing the first game leaves it at status -1.
		assertEquals(-1, first.status);

		pk.findViewById(R.id.createCompBtn).performClick();
		waitForText(pk, 0, "甲");
		// Seat 0 holds the creator, and the loop fills seats 1 to 3, so nicks[0] is never used.
		// The start button must stay hidden before each pick, that is, while any of those seats is
		// empty.
		View[] seats = ((CreateDoublesCompetitionView) pk.findViewById(R.id.createCompetitionView)).getAllImageView();
		String[] nicks = { "", "乙", "丙", "丁" };
		for (int i = 1; i < 4; i++) {
			assertFalse(page(pk, 0).contains("开始比赛"));
			seats[i].performClick();
			pickContact(pk, nicks[i]);
			waitGone("正在添加好友...");
		}
		// Picking again on the filled seat 3 replaces the third friend with the fourth. On the
		// server that seat is field 1 position 1, and the replaced user no longer has a seat.
		seats[3].performClick();
		pickContact(pk, "戊");
		waitGone("正在替换好友...");
		Games.Game second = games().byId(as(a, "userIngGame", "type", "1").getAsJsonObject("game").get("gameId").getAsInt());
		assertEquals(e.id, second.seatAt(1, 1).playerId);
		assertNull(second.seatOf(d.id));

		pk.findViewById(R.id.shareCompBtn).performClick();
		waitForText(pk, 0, "下一局");
		// Sharing the full game starts it, which sets status 1 and shows the scoring page.
		assertEquals(1, second.status);
	}

	@Test
	public void aJoinedPlayerSeatsAFriendLeavesAndFollowsTheStart() throws Exception {
		Accounts.User a = user("13967802011", "甲"), b = user("13967802012", "乙"), c = user("13967802013", "丙"),
				d = user("13967802014", "丁");
		AppTestSupport.server().friends.link(b.id, c.id);
		// The game is built through direct calls with the joined player at field 1 position 0, so
		// that player's screen opens on the join view.
		int id = as(a, "game/create", "gameType", "1").get("gameId").getAsInt();
		String game = String.valueOf(id);
		as(a, "game/addPlayer", "gameId", game, "field", "1", "position", "0", "playerId", "" + b.id, "type", "0");
		Activity pk = pk(b);
		waitForText(pk, 0, "退出比赛");
		View[] seats = ((CreateDoublesCompetitionView) pk.findViewById(R.id.joinCompetitionView)).getAllImageView();
		seats[1].performClick();
		pickContact(pk, "丙");
		// On the join view, seat index 1 is stored at field 0 position 1.
		AppTestSupport.waitFor(() -> games().byId(id).seatAt(0, 1) != null);
		assertEquals(c.id, games().byId(id).seatAt(0, 1).playerId);

		pk.findViewById(R.id.exit_btn).performClick();
		AppTestSupport.clickText("确定");
		waitForText(pk, 0, "创建双打比赛");
		// After leaving, the player has no seat and the page returns to the create button.
		assertNull(games().byId(id).seatOf(b.id));

		as(a, "game/addPlayer", "gameId", game, "field", "1", "position", "0", "playerId", "" + b.id, "type", "0");
		as(a, "game/addPlayer", "gameId", game, "field", "1", "position", "1", "playerId", "" + d.id, "type", "0");
		waitForText(pk, 0, "退出比赛");
		as(a, "game/start", "gameId", game);
		// The start happens on the server, so the lobby is pulled down to refresh, which leads on
		// to the detail activity.
		pullDown(pk.findViewById(R.id.establishOutterView));
		Activity detail = AppTestSupport.next(pk);
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(detail).contains("等待创建者录入比分"));
	}
}
