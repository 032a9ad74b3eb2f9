/*
 * Covers the nearby tab, the fourth page of the PK screen. A singles game is shared with a gender
 * condition, challenged from the nearby list, and agreed from the creator's message list, which
 * seats the asker. A game shared without conditions is listed as having no requirement. A doubles
 * game is asked for alone and refused, then switched to team mode and asked for with a friend and
 * agreed. Sharing is set either on the settings screen or by a direct nearby/set call whose last
 * value is the mode.
 */
package com.weldeRo.playerkiller;

import static com.weldeRo.playerkiller.PkTestSupport.*;
import static org.junit.Assert.assertEquals;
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

/** Sharing a game nearby, asking to join it and answering in the message list. */
@RunWith(RobolectricTestRunner.class)
public class PkNearbyTest {
	@After
	public void closeScreens() throws Exception {
		leaveDevice();
	}

	@Test
	public void aSharedSinglesGameIsAskedForAndTheAnswerSeatsTheAsker() throws Exception {
		Accounts.User a = user("13967804001", "甲"), b = user("13967804002", "乙");
		Activity pk = pk(a);
		pk.findViewById(R.id.singlePlayRb).performClick();
		waitForText(pk, 1, "创建单打比赛");
		pk.findViewById(R.id.createSingleCompBtn).performClick();
		waitForText(pk, 1, "点击显示比赛二维码");
		// The game id is read back from the server so that sharing settings saved through the
		// screen can be checked on that game.
		Games.Game game = games().byId(as(a, "userIngGame", "type", "0").getAsJsonObject("game").get("gameId").getAsInt());
		pk.findViewById(R.id.actionBar_rightIcon2).performClick();
		Activity setup = AppTestSupport.next(pk);
		setup.findViewById(R.id.nearSettings_slideSwitch).performClick();
		setup.findViewById(R.id.genderChooseLayout).performClick();
		tap("男");
		AppTestSupport.clickText("确定");
		setup.findViewById(R.id.nearSettingCommitBtn).performClick();
		AppTestSupport.waitFor(setup::isFinishing);
		// Committing the settings must leave the game shared, with its sex condition stored as
		// "1".
		assertEquals(true, game.nearby);
		assertEquals("1", game.sexCondition);

		Activity near = pk(b);
		near.findViewById(R.id.nearRb).performClick();
		waitForText(near, 3, "甲");
		AppTestSupport.clickText("挑战");
		// The toast confirms the challenge was sent. The creator's agreement in the message list
		// then gives the asker a seat.
		AppTestSupport.waitFor(() -> "你的PK请求已发送,等待对方确认!".equals(ShadowToast.getTextOfLatestToast()));

		Activity home = home(a);
		answerMessage(home, "乙请求加入您的单打比赛", true);
		AppTestSupport.waitFor(() -> game.seatOf(b.id) != null);

		messages(home(b), "甲同意了您加入单打比赛的请求");
		Activity joined = pk(b);
		joined.findViewById(R.id.singlePlayRb).performClick();
		waitForText(joined, 1, "退出比赛");
	}

	@Test
	public void aSinglesGameWithoutConditionsIsListedWithNoRequirement() throws Exception {
		Accounts.User a = user("13967804021", "甲"), b = user("13967804022", "乙");
		String id = as(a, "game/create", "gameType", "0").get("gameId").getAsString();
		// An empty sex and grade 0 are sent, and the listing is expected to show the
		// no-requirement text.
		as(a, "nearby/set", "latitude", "39.9087", "longitude", "116.3975", "cityCode", "131", "gameId", id, "enable", "1", "sex", "",
				"gradeId", "0", "mode", "0");
		Activity near = pk(b);
		near.findViewById(R.id.nearRb).performClick();
		waitForText(near, 3, "甲");
		assertTrue(page(near, 3).contains("无要求"));
	}

	@Test
	public void aDoublesGameIsAskedForAloneThenWithAFriendAndAnswered() throws Exception {
		Accounts.User a = user("13967804011", "甲"), p = user("13967804012", "丙"), b = user("13967804013", "乙"),
				c = user("13967804014", "丁");
		AppTestSupport.server().friends.link(b.id, c.id);
		String id = as(a, "game/create", "gameType", "1").get("gameId").getAsString();
		// The creator's partner takes field 0 position 1, so the game holds two seats before any
		// request is answered.
		as(a, "game/addPlayer", "gameId", id, "field", "0", "position", "1", "playerId", "" + p.id, "type", "0");
		String[] place = { "latitude", "39.9087", "longitude", "116.3975", "cityCode", "131", "gameId", id, "enable", "1", "sex", "",
				"gradeId", "0", "mode", "0" };
		as(a, "nearby/set", place);
		Games.Game game = games().byId(Integer.parseInt(id));

		Activity pk = askToJoin(b, "个人模式");
		// Alone, the asker picks seat index 3 and commits. The refusal leaves the seat count at
		// two.
		seatsOf(pk, 3)[3].performClick();
		pk.findViewById(R.id.commit_btn).performClick();
		AppTestSupport.waitFor(() -> "你的加入请求已经发送,等待对方确认".equals(ShadowToast.getTextOfLatestToast()));
		Activity refused = answerMessage(home(a), "乙请求加入您的双打比赛", false);
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(refused).contains("已拒绝"));
		assertEquals(2, game.seats.size());
		messages(home(b), "甲拒绝了您加入双打比赛的请求");

		// Changing the last value, the mode, from 0 to 1 makes the listing show the team mode
		// label.
		place[place.length - 1] = "1";
		as(a, "nearby/set", place);
		pk = askToJoin(b, "组队模式");
		View[] seats = seatsOf(pk, 3);
		// In team mode the asker takes seat index 3 and places the friend in seat index 2. After
		// agreement, the asker is at field 1 position 1 and the friend at field 1 position 0.
		seats[3].performClick();
		seats[2].performClick();
		pickContact(pk, "丁");
		pk.findViewById(R.id.commit_btn).performClick();
		AppTestSupport.waitFor(() -> "你的加入请求已经发送,等待对方确认".equals(ShadowToast.getTextOfLatestToast()));
		Activity agreed = answerMessage(home(a), "乙和丁请求加入您的双打比赛", true);
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(agreed).contains("已同意"));
		assertEquals(b.id, game.seatAt(1, 1).playerId);
		assertEquals(c.id, game.seatAt(1, 0).playerId);
		waitForText(pk(b), 0, "退出比赛");
	}

	/** On the asker's nearby tab: taps join on the game shown in that mode, whose court then shows. */
	private static Activity askToJoin(Accounts.User asker, String mode) throws Exception {
		Activity pk = pk(asker);
		pk.findViewById(R.id.nearRb).performClick();
		waitForText(pk, 3, mode);
		AppTestSupport.clickText("加入");
		// The creator's partner's nickname appearing shows that this game's court is on screen.
		waitForText(pk, 3, "丙");
		return pk;
	}
}
