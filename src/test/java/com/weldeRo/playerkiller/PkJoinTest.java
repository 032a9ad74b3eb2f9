/*
 * Covers joining a game by scanning the code the creator's game issues. For singles, the scan
 * leads to a challenge on the creator's card. For doubles, the scan shows the court, where the
 * player picks a free seat and commits. Each test checks where the joiner ends up in the server's
 * game record.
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

/** Joining a game by scanning its code. */
@RunWith(RobolectricTestRunner.class)
public class PkJoinTest {
	@After
	public void closeScreens() throws Exception {
		leaveDevice();
	}

	@Test
	public void aScannedSinglesCodeJoinsFromTheCreatorsCard() throws Exception {
		Accounts.User a = user("13967803001", "甲"), b = user("13967803002", "乙");
		String game = as(a, "game/create", "gameType", "0").get("gameId").getAsString();
		String code = as(a, "game/qrcode", "gameId", game).get("qrcode").getAsString();
		Activity pk = pk(b);
		// Scanning waits until both lobby pages show their create buttons.
		waitForText(pk, 0, "创建双打比赛");
		waitForText(pk, 1, "创建单打比赛");
		scan(pk, code);
		AppTestSupport.clickText("发起挑战");
		waitForText(pk, 1, "退出比赛");
		// In singles, the challenge puts the joiner at field 1 position 0.
		assertEquals(b.id, games().byId(Integer.parseInt(game)).seatAt(1, 0).playerId);
	}

	@Test
	public void aScannedDoublesCodeLetsThePlayerPickASeat() throws Exception {
		Accounts.User a = user("13967803011", "甲"), b = user("13967803012", "乙"), c = user("13967803013", "丙");
		String game = as(a, "game/create", "gameType", "1").get("gameId").getAsString();
		// The third user already holds field 1 position 0 before the scan, so one seat is taken
		// when the court shows.
		as(a, "game/addPlayer", "gameId", game, "field", "1", "position", "0", "playerId", "" + c.id, "type", "0");
		String code = as(a, "game/qrcode", "gameId", game).get("qrcode").getAsString();
		Activity pk = pk(b);
		waitForText(pk, 0, "创建双打比赛");
		waitForText(pk, 1, "创建单打比赛");
		scan(pk, code);
		waitForText(pk, 0, "请点击空位选择你的位置");
		waitForText(pk, 0, "甲");
		assertEquals(false, pk.findViewById(R.id.commit_btn).isEnabled());
		View[] seats = ((CreateDoublesCompetitionView) pk.findViewById(R.id.createCompetitionView)).getAllImageView();
		// The commit button is still disabled after seat index 2 is clicked. After seat index 3 it
		// is committed, which puts the joiner at field 1 position 1.
		seats[2].performClick();
		assertEquals(false, pk.findViewById(R.id.commit_btn).isEnabled());
		seats[3].performClick();
		pk.findViewById(R.id.commit_btn).performClick();
		waitForText(pk, 0, "退出比赛");
		Games.Game joined = games().byId(Integer.parseInt(game));
		assertEquals(b.id, joined.seatAt(1, 1).playerId);
	}
}
