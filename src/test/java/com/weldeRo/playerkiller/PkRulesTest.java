/*
 * Checks two rules through the PK screen. In a started singles game, only the creator gets the
 * next-inning scoring page, while the joined player sees the game listed as in progress on the
 * state tab. A doubles seat request fails with a toast if the seat was taken in the meantime, or
 * if the picked friend already has a game in progress. Games are set up by direct calls, and the
 * server's seat records confirm nothing was taken.
 */
package com.weldeRo.playerkiller;

import static com.weldeRo.playerkiller.PkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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

/** The rules the PK pages rest on: the page by status and creator, and who may take a seat. */
@RunWith(RobolectricTestRunner.class)
public class PkRulesTest {
	@After
	public void closeScreens() throws Exception {
		leaveDevice();
	}

	@Test
	public void onlyTheCreatorScoresAStartedGameAndItsJoinerSeesItInTheList() throws Exception {
		Accounts.User a = user("13967806001", "甲"), b = user("13967806002", "乙");
		String id = as(a, "game/create", "gameType", "0").get("gameId").getAsString();
		as(a, "game/addPlayer", "gameId", id, "field", "1", "position", "0", "playerId", "" + b.id, "type", "0");
		as(a, "game/start", "gameId", id);
		Activity pk = pk(b);
		pk.findViewById(R.id.singlePlayRb).performClick();
		waitForText(pk, 1, "创建单打比赛");
		// The joiner's singles page shows the create button and does not offer the next-inning
		// button.
		assertFalse(page(pk, 1).contains("下一局"));
		pk.findViewById(R.id.scoreRb).performClick();
		waitForText(pk, 2, "单打比赛");
		assertEquals(true, page(pk, 2).contains("进行中"));

		pk = pk(a);
		pk.findViewById(R.id.singlePlayRb).performClick();
		waitForText(pk, 1, "下一局");
	}

	@Test
	public void aTakenSeatAndAPlayerInAnotherGameAreRefused() throws Exception {
		Accounts.User a = user("13967806011", "甲"), b = user("13967806012", "乙"), c = user("13967806013", "丙"),
				d = user("13967806014", "丁");
		AppTestSupport.server().friends.link(a.id, d.id);
		String id = as(a, "game/create", "gameType", "1").get("gameId").getAsString();
		String code = as(a, "game/qrcode", "gameId", id).get("qrcode").getAsString();
		Activity pk = pk(b);
		waitForText(pk, 0, "创建双打比赛");
		scan(pk, code);
		waitForText(pk, 0, "甲");
		// The seat is chosen first and only then taken by another user through a direct call, so
		// the commit meets an occupied seat.
		seatsOf(pk, 0)[3].performClick();
		as(a, "game/addPlayer", "gameId", id, "field", "1", "position", "1", "playerId", "" + c.id, "type", "0");
		pk.findViewById(R.id.commit_btn).performClick();
		AppTestSupport.waitFor(() -> "该比赛的此位置已经有人".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(games().byId(Integer.parseInt(id)).seatOf(b.id));

		// The friend creates a singles game of their own, so they are already in a game when the
		// creator tries to seat them.
		as(d, "game/create", "gameType", "0");
		pk = pk(a);
		waitForText(pk, 0, "甲");
		seatsOf(pk, 0)[1].performClick();
		pickContact(pk, "丁");
		AppTestSupport.waitFor(() -> "用户存在正在进行的比赛".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(games().byId(Integer.parseInt(id)).seatOf(d.id));
	}
}
