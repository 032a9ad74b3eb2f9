/*
 * Robolectric tests of team challenges. In order, they cover finding and challenging a team and
 * picking match types, the challenged creator accepting or refusing by message, both creators
 * setting line-ups, and recording, deleting, ending, confirming, refusing, re-entering and voiding
 * scores, then the paged record list. State is seeded through server().teams and
 * server().challenges, and the server's Challenge and Match objects are read or changed directly.
 * The UI is driven through TeamTestSupport helpers. The local helpers build on each other: team
 * makes a two-player team, accepted adds an accepted challenge, and playing also sets both
 * line-ups. The numeric match and challenge statuses asserted are the values the server holds
 * after each step.
 */
package com.weldeRo.team;

import static com.weldeRo.team.TeamTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Accounts;
import standin.Challenges;
import standin.Teams;

@RunWith(RobolectricTestRunner.class)
public class TeamChallengeJobsTest {
	@Test
	public void aCreatorFindsATeamAndChallengesItAndItsCreatorAccepts() throws Exception {
		Accounts.User a = user("13920000001", "红一"), b = user("13920000002", "鹰一"), c = user("13920000003", "鹭一");
		server().teams.create(a.id, "红队");
		Teams.Team falcon = server().teams.create(b.id, "猎鹰Falcon");
		server().teams.create(c.id, "白鹭");
		Activity more = teamMore(login(a), "红队");
		clickText(more, "约战");
		ListView teams = ((PullToRefreshListView) more.findViewById(R.id.aimTeamLv)).getRefreshableView();
		waitFor(() -> names(teams).contains("白鹭"));
		assertTrue(names(teams).contains("猎鹰Falcon"));
		// The challenging team is left out of its own list of teams to challenge.
		assertTrue(!names(teams).contains("红队"));
		more.findViewById(R.id.searchOutterLayout).performClick();
		later(50);
		// The lower-case query is expected to keep "猎鹰Falcon" and drop "白鹭".
		search(more, "falcon");
		waitFor(() -> find(more, "白鹭") == null);
		click(rowOf(waitForText(more, "猎鹰Falcon")).findViewById(R.id.challengeBtn));
		Activity pre = AppTestSupport.next(more);
		ListView games = (ListView) pre.findViewById(R.id.deploymentSpecificLv);
		// Adding a game appends a row. Row 3's type is then changed and row 0 deleted, leaving the
		// types checked below as 0, 1, 1.
		clickText(pre, pre.getString(R.string.TeamDeployAddGame));
		click(rowAt(games, 3).findViewById(R.id.deploymentTypeTv));
		click(rowAt(games, 0).findViewById(R.id.deploymentDelIv));
		clickRightIcon(pre);
		waitFor(pre::isFinishing);
		Challenges.Challenge challenge = server().challenges.last();
		assertEquals(falcon, challenge.to);
		assertEquals(Arrays.asList(0, 1, 1), types(challenge));

		// A second challenge to the same team, with one match of type 0, is created directly on
		// the server so the message list holds two requests.
		Challenges.Challenge other = server().challenges.challenge(server().teams.create(c.id, "白鹭二").id, falcon.id, 0);
		Activity bMessages = openMessages(login(b));
		click(rowOf(waitForText(bMessages, "战队红队向您的战队猎鹰Falcon发起挑战")).findViewById(R.id.msgLeftBtn));
		click(rowOf(waitForText(bMessages, "战队白鹭二向您的战队猎鹰Falcon发起挑战")).findViewById(R.id.msgRightBtn));
		// The left message button accepts and the right one refuses, as the flags on the two
		// challenges show.
		waitFor(() -> Boolean.TRUE.equals(challenge.accepted) && Boolean.FALSE.equals(other.accepted));
		waitForText(openMessages(login(a)), "战队猎鹰Falcon接受了您的挑战");
		waitForText(openMessages(login(c)), "战队猎鹰Falcon拒绝了您的挑战");
	}

	@Test
	public void bothCreatorsSetTheirLineUpsAndTheChallengeThenShowsInTheRecords() throws Exception {
		Accounts.User a = user("13920000011", "红二"), a2 = user("13920000012", "Amy");
		Accounts.User b = user("13920000013", "鹰二"), b2 = user("13920000014", "Ben");
		// Match types 0 and 1: type 0 takes one player a side and the others take two, as lineUp
		// below shows.
		Challenges.Challenge c = accepted(team(a, a2), team(b, b2), 0, 1);
		Activity more = teamMore(login(a), c.from.name);
		clickText(more, "排兵布阵");
		clickText(more, "未排布");
		Activity deploy = AppTestSupport.next(more);
		clickRightIcon(deploy);
		// Submitting a line-up with no one chosen is refused with a toast and does not close the
		// page.
		assertEquals("请选择你的成员", AppTestSupport.lastToast());
		ListView lv = (ListView) deploy.findViewById(R.id.deploymentSpecificLv);
		rowAt(lv, 0).findViewById(R.id.leftCompetitorIv).performClick();
		pick(deploy, "Amy");
		rowAt(lv, 1).findViewById(R.id.leftCompetitorIv).performClick();
		pick(deploy, "红二");
		// The doubles row has a second picker. Amy can fill a slot in both the singles and the
		// doubles row.
		rowAt(lv, 1).findViewById(R.id.leftCompetitor2Iv).performClick();
		pick(deploy, "Amy");
		clickRightIcon(deploy);
		waitFor(deploy::isFinishing);
		// fromInit turns true once the challenger's line-up is saved.
		assertTrue(c.fromInit);
		returnTo(more, deploy);
		waitForText(more, "等待对方排兵布阵");

		// The challenged side's line-up is set on the server (false marks that side), then the
		// window is refreshed to fetch it.
		server().challenges.lineUp(c.id, false, new int[] { b.id }, new int[] { b.id, b2.id });
		((TeamMoreWindow) more).iconClickEvent();
		clickText(more, "比赛积分");
		// A doubles pair shows as both names joined by "&".
		waitForText(more, "红二&Amy");
		waitForText(more, "鹰二&Ben");
		waitForText(more, "Amy");
		waitForText(more, "待记录");
	}

	@Test
	public void theChallengerRecordsDeletesAndEndsScoresAndTheOtherCreatorConfirmsThemByMessage() throws Exception {
		Accounts.User a = user("13920000021", "红三"), a2 = user("13920000022", "Ann");
		Accounts.User b = user("13920000023", "鹰三"), b2 = user("13920000024", "Bill");
		Challenges.Challenge c = playing(team(a, a2), team(b, b2), 0, 0);
		Activity more = teamMore(login(a), c.from.name);
		clickText(more, "比赛积分");
		clickText(more, "待记录");
		Activity detail = AppTestSupport.next(more);
		waitForText(detail, "结束比赛");
		detail.findViewById(R.id.competitionAddr).performClick();
		Activity addr = AppTestSupport.next(detail);
		clickText(addr, "台江全民健身馆");
		clickRightIcon(addr);
		returnTo(detail, addr);
		// The stadium chosen from the address list is expected to be stored with id 4.
		waitFor(() -> c.stadium != null && c.stadium.id == 4);

		Challenges.Match first = c.matches.get(0);
		score(detail, 21, 15);
		newInning(detail);
		score(detail, 11, 21);
		newInning(detail);
		// Each new game is stored as one result, so two clicks of new game give two results.
		waitFor(() -> first.result.size() == 2);
		View row = find(detail, "11");
		// Walks up from the text view holding "11" until reaching the row that owns the delete
		// icon.
		while (row.findViewById(R.id.deleteScoreIv) == null) {
			row = (View) row.getParent();
		}
		click(row.findViewById(R.id.deleteScoreIv));
		waitFor(() -> find(detail, "11") == null);
		assertEquals(1, first.result.size());
		score(detail, 21, 19);
		clickText(detail, "结束比赛");
		confirmDialog();
		waitFor(() -> first.status == 2);
		// Ending the match keeps the remaining and newly entered games, in order: 21:15 then
		// 21:19.
		assertEquals(Arrays.asList("21:15", "21:19"), first.result);
		waitFor(() -> find(detail, "21") == null);
		clickText(detail, "结束比赛");
		// The second match has no scores, so ending it asks to confirm a 0:0 result.
		waitForDialog("确定本场比赛为0:0!");
		confirmDialog();
		waitFor(detail::isFinishing);
		leave(detail);
		assertEquals(2, c.matches.get(1).status);
		assertEquals(2, c.status);

		Activity messages = openMessages(login(b));
		waitForText(messages, "战队" + c.from.name + "已完成排兵布阵");
		// The first match won 2:0 in games and the second drew 0:0, so the challenge score
		// reported is 1:0.
		click(rowOf(waitForText(messages, "战队" + c.from.name + "上传了比分1:0，请确认")).findViewById(R.id.msgLeftBtn));
		waitFor(() -> c.status == 3);
		Activity aMore = teamMore(login(a), c.from.name);
		clickText(aMore, "比赛积分");
		waitForText(aMore, "比赛完成");
		waitForText(aMore, "2:0");
		// The header shows 1, the challenger's match wins.
		assertEquals("1", ((android.widget.TextView) aMore.findViewById(R.id.leftHeaderScoreTv)).getText().toString());
	}

	@Test
	public void refusedScoresAreReRecordedByTheChallengedSideAndThenVoidedByTheChallenger() throws Exception {
		Accounts.User a = user("13920000031", "红四"), a2 = user("13920000032", "Alan");
		Accounts.User b = user("13920000033", "鹰四"), b2 = user("13920000034", "Bert");
		Challenges.Challenge c = playing(team(a, a2), team(b, b2), 0, 0);
		// Two matches are recorded 1:1 straight on the server so the challenged creator gets a
		// score to confirm.
		server().challenges.recorded(c.id, 0, "21:15");
		server().challenges.recorded(c.id, 1, "15:21");
		Activity messages = openMessages(login(b));
		click(rowOf(waitForText(messages, "战队" + c.from.name + "上传了比分1:1，请确认")).findViewById(R.id.msgRightBtn));
		Activity detail = AppTestSupport.next(messages);
		clickText(detail, detail.getString(R.string.TeamCompRefuse));
		waitForText(detail, "结束比赛");
		// Refusing clears the first match's results and sets its status to 4 for re-entry.
		assertEquals(4, c.matches.get(0).status);
		assertTrue(c.matches.get(0).result.isEmpty());
		score(detail, 21, 10);
		clickText(detail, "结束比赛");
		confirmDialog();
		// The re-entered match becomes status 5 once ended.
		waitFor(() -> c.matches.get(0).status == 5);
		assertEquals(Arrays.asList("21:10"), c.matches.get(0).result);
		clickText(detail, detail.getString(R.string.TeamCompAgree));
		waitFor(detail::isFinishing);
		leave(detail);
		assertEquals(3, c.matches.get(1).status);
		assertEquals(5, c.status);

		Activity home = login(a);
		Activity aMessages = openMessages(home);
		waitForText(aMessages, "战队" + c.to.name + "对比分有异议，将重新录入");
		waitForText(aMessages, "战队" + c.to.name + "重新录入了比分1:1，请确认");
		Activity more = teamMore(home, c.from.name);
		clickText(more, "比赛积分");
		clickText(more, "待确认");
		Activity aDetail = AppTestSupport.next(more);
		// Voiding the re-entered score closes the challenge (status 3) and marks the first match
		// 6.
		clickText(aDetail, "流局");
		waitFor(() -> c.status == 3);
		leave(aDetail);
		assertEquals(6, c.matches.get(0).status);
	}

	@Test
	public void theChallengedCreatorWaitsForTheUploadAndMembersOnlyOpenFinishedRecords() throws Exception {
		Accounts.User a = user("13920000041", "红五"), a2 = user("13920000042", "Abby");
		Accounts.User b = user("13920000043", "鹰五"), b2 = user("13920000044", "Burt");
		Challenges.Challenge c = playing(team(a, a2), team(b, b2), 0);
		Activity bMore = teamMore(login(b), c.to.name);
		clickText(bMore, "比赛积分");
		clickText(bMore, "待记录");
		Activity bDetail = AppTestSupport.next(bMore);
		// Only the challenger's creator uploads scores. The challenged creator sees a waiting
		// notice.
		waitForText(bDetail, "等待创建者上传比分");
		leave(bDetail);

		Activity more = teamMore(login(a2), c.from.name);
		clickText(more, "比赛积分");
		// For an ordinary member, a record still awaiting confirmation is shown disabled.
		assertEquals(false, waitForText(more, "比赛待确认").isEnabled());
		// The match and challenge are completed directly on the server, then the list is reopened
		// to show it as finished.
		c.matches.get(0).result.add("21:8");
		c.matches.get(0).status = 3;
		c.status = 3;
		more.onBackPressed();
		clickText(more, "比赛积分");
		clickText(more, "比赛完成");
		Activity detail = AppTestSupport.next(more);
		waitForText(detail, "8");
		assertTrue(find(detail, "21") != null);
		leave(detail);
	}

	@Test
	public void recordsComeInPagesAndKeepEveryPlayersNameWhenOneIsRefreshed() throws Exception {
		Accounts.User a = user("13920000051", "红六"), a2 = user("13920000052", "Abe");
		Accounts.User b = user("13920000053", "鹰六"), b2 = user("13920000054", "Bo");
		Accounts.User g = user("13920000055", "绿六"), g2 = user("13920000056", "Gil");
		Teams.Team red = team(a, a2), blue = team(b, b2);
		// One challenge against the green team is created first, then five against blue, so blue
		// fills the first page and green only comes after pulling up.
		playing(red, team(g, g2), 0);
		Challenges.Challenge newest = null;
		for (int i = 0; i < 5; i++) {
			newest = playing(red, blue, 0);
		}
		Activity more = teamMore(login(a), red.name);
		clickText(more, "比赛积分");
		waitFor(() -> count(more.getWindow().getDecorView(), "鹰六") == 5);
		assertNull(find(more, "绿六"));
		pullUp((PullToRefreshBase<?>) more.findViewById(R.id.challengeInfoOutterLayout));
		waitForText(more, "绿六");

		clickText(more, "待记录");
		Activity detail = AppTestSupport.next(more);
		score(detail, 21, 5);
		newInning(detail);
		Challenges.Match match = newest.matches.get(0);
		waitFor(() -> match.result.size() == 1);
		detail.finish();
		leave(detail);
		reenter(more);
		// After a score is recorded on the newest challenge and the list re-entered, all six
		// challenges are expected back, each still showing every player's name.
		waitFor(() -> count(more.getWindow().getDecorView(), "红六") == 6 && find(more, "绿六") != null);
		assertEquals(5, count(more.getWindow().getDecorView(), "鹰六"));
	}

	/** Records the game entered as a new one; the board is cleared for the next once the server has it. */
	private static void newInning(Activity detail) throws Exception {
		clickText(detail, detail.getString(R.string.PKDataNewInning));
		// The board resets its left score to "0" only after the server has taken the game, so this
		// wait orders the steps.
		waitFor(() -> "0".equals(((android.widget.TextView) detail.findViewById(R.id.score_left_tv)).getText().toString()));
	}

	/** Enters the game's score on the score board, by its + and - buttons, once the board has settled. */
	private static void score(Activity detail, int left, int right) {
		// Waits 1.5 seconds before clicking.
		later(1500);
		int[][] sides = { { R.id.score_left_tv, R.id.scoreIncrease_left_btn, R.id.scoreDecrease_left_btn, left },
				{ R.id.score_right_tv, R.id.scoreIncrease_right_btn, R.id.scoreDecrease_right_btn, right } };
		for (int[] side : sides) {
			android.widget.TextView tv = (android.widget.TextView) detail.findViewById(side[0]);
			// Reads the current value on every pass and clicks + below the target and - above it,
			// so any starting value reaches the target.
			while (Integer.parseInt(tv.getText().toString()) != side[3]) {
				detail.findViewById(Integer.parseInt(tv.getText().toString()) < side[3] ? side[1] : side[2]).performClick();
			}
		}
	}

	/** A team of the creator and one member, named after the creator. */
	static Teams.Team team(Accounts.User creator, Accounts.User member) throws Exception {
		// The team is named "队" followed by the creator's nickname.
		Teams.Team team = server().teams.create(creator.id, "队" + creator.nickName);
		server().teams.join(team.id, member.id);
		return team;
	}

	/** Team from has challenged team to to matches of these types, and to's creator accepted. */
	static Challenges.Challenge accepted(Teams.Team from, Teams.Team to, int... types) throws Exception {
		// Acceptance is set on the server object, skipping the message step.
		Challenges.Challenge c = server().challenges.challenge(from.id, to.id, types);
		c.accepted = true;
		return c;
	}

	/** As {@link #accepted}, with the line-ups set: each creator plays, with his team's member in doubles. */
	static Challenges.Challenge playing(Teams.Team from, Teams.Team to, int... types) throws Exception {
		Challenges.Challenge c = accepted(from, to, types);
		// true marks the challenging side's line-up and false the challenged side's.
		server().challenges.lineUp(c.id, true, lineUp(from, types));
		server().challenges.lineUp(c.id, false, lineUp(to, types));
		return c;
	}

	private static int[][] lineUp(Teams.Team team, int... types) {
		// Players are taken in the order team.members gives. Any match type other than 0 needs at
		// least two members.
		Integer[] members = team.members.toArray(new Integer[0]);
		int[][] players = new int[types.length][];
		for (int i = 0; i < types.length; i++) {
			players[i] = types[i] == 0 ? new int[] { members[0] } : new int[] { members[0], members[1] };
		}
		return players;
	}

	/** The names of the teams the list holds. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows that are not TeamInfoModel items are skipped.
			if (list.getAdapter().getItem(i) instanceof TeamInfoModel) {
				names.add(((TeamInfoModel) list.getAdapter().getItem(i)).getName());
			}
		}
		return names;
	}

	private static List<Integer> types(Challenges.Challenge c) {
		List<Integer> types = new ArrayList<Integer>();
		for (Challenges.Match m : c.matches) {
			// Types are listed in the challenge's match order, so the assertion checks order as
			// well as values.
			types.add(m.type);
		}
		return types;
	}
}
