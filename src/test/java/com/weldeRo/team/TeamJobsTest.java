/*
 * Drives the team screens end to end under Robolectric against the app's test server, checking
 * both what the screens show and the server's team records. Each test makes its users, seeds
 * friendships, teams and memberships straight on the server, logs in through the start screen and
 * walks from screen to screen by taking the activity each click started. Replies are awaited with
 * waitFor, while idle and later run the main looper's queued and delayed work. The Teams.Team
 * objects read here are the server's own records, so checks on members, name or stadiums see what
 * the app's requests changed.
 */
package com.weldeRo.team;

import static com.weldeRo.team.TeamTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.Accounts;
import standin.Teams;

@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {
	@Test
	public void aUserWithoutTeamCreatesOneWithAvatarAndStadiumsAndIsTakenToInvite() throws Exception {
		Accounts.User u = user("13910000001", "李雷");
		TeamWindow teams = openTeams(login(u));
		// A fresh user belongs to no team, so the list shows its empty-state label.
		assertEquals(View.VISIBLE, teams.findViewById(R.id.noJoinTeamTv).getVisibility());
		clickRightIcon(teams);
		Activity create = AppTestSupport.next(teams);
		create.findViewById(R.id.teamCreateCommitBtn).performClick();
		// Commit is tried first with every field empty; the name check answers with a toast.
		assertEquals("战队名称不能为空", AppTestSupport.lastToast());

		((EditText) create.findViewById(R.id.teamNameInputEt)).setText("飞羽");
		((EditText) create.findViewById(R.id.teamQQGroupInputEt)).setText("123456");
		((EditText) create.findViewById(R.id.teamIntroductionInoutEt)).setText("周末打球");
		// The avatar click opens a choice dialog; the album option starts an activity for result,
		// read next.
		create.findViewById(R.id.teamCreateAvatar).performClick();
		idle();
		clickInDialog("从相册中选取");
		Intent album = shadowOf(create).getNextStartedActivityForResult().intent;
		// The album screen answers with result code 102 and the chosen path list under "data"; the
		// create screen then starts a crop screen, whose RESULT_OK carries a 20×20 bitmap.
		shadowOf(create).receiveResult(album, 102, new Intent().putStringArrayListExtra("data",
				new ArrayList<String>(Arrays.asList("/sdcard/a.jpg"))));
		Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		// The stadium picker toggles two stadiums; the right icon confirms, and the wait holds
		// until a chosen name shows on the create form.
		create.findViewById(R.id.teamArenaResidentLayout).performClick();
		idle();
		clickText(create, "晋安羽毛球馆");
		clickText(create, "仓山奥体羽毛球馆");
		create.findViewById(R.id.rightIconIv).performClick();
		idle();
		waitForText(create, "仓山奥体羽毛球馆");
		create.findViewById(R.id.teamCreateCommitBtn).performClick();
		// The create request is answered asynchronously, hence the wait for its toast; later(800)
		// then runs delayed main-looper work so the invite screen has been started before next()
		// reads it.
		waitFor(() -> "创建战队成功".equals(AppTestSupport.lastToast()));
		later(800);
		Activity invite = AppTestSupport.next(create);
		assertEquals(InvitationMemberWindow.class, invite.getClass());

		// The invite screen gets the new team's id as its "teamId" extra.
		Teams.Team team = server().teams.byId(invite.getIntent().getIntExtra("teamId", 0));
		assertEquals("飞羽", team.name);
		assertEquals("123456", team.qq);
		assertEquals("周末打球", team.summary);
		// The cropped bitmap was uploaded, so the stored avatar URL lies under /upload/.
		assertTrue(team.avatarUrl.startsWith("/upload/"));
		assertEquals(u.id, team.creator);
		// Compared as sets, so the order of picking or saving does not matter; 1 and 3 are the
		// server's ids for the two picked stadiums.
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 3)), new HashSet<Integer>(team.stadiums));
	}

	/**
	 * The friend ends with two invites: one sent through the app, one put on the server directly,
	 * so the message list has a row to accept and a row to reject.
	 */
	@Test
	public void theCreatorInvitesAFriendWhoAcceptsFromTheMessageList() throws Exception {
		Accounts.User a = user("13910000011", "韩梅梅"), b = user("13910000012", "Bob");
		server().friends.link(a.id, b.id);
		Teams.Team team = server().teams.create(a.id, "雷霆");
		TeamWindow teams = openTeams(login(a));
		// The new team has only its creator, so its member-count label reads "1人"; clicking it
		// opens the member list.
		clickText(teams, "1人");
		Activity members = AppTestSupport.next(teams);
		clickRightIcon(members);
		Activity more = AppTestSupport.next(members);
		clickText(more, "成员管理");
		Activity manager = AppTestSupport.next(more);
		clickRightIcon(manager);
		Activity invite = AppTestSupport.next(manager);
		clickText(invite, "Bob");
		clickRightIcon(invite);
		// The invite screen finishes once the request succeeds.
		waitFor(invite::isFinishing);
		assertEquals(invite.getString(R.string.inviteToTeamSuccess), AppTestSupport.lastToast());

		Teams.Team other = server().teams.create(a.id, "闪电");
		server().teams.invite(other.id, b.id);
		Activity messages = openMessages(login(b));
		// The left button on the 雷霆 row accepts and the right button on the 闪电 row rejects, as the
		// server records checked after show.
		click(rowOf(waitForText(messages, "韩梅梅邀请您加入战队雷霆")).findViewById(R.id.msgLeftBtn));
		waitFor(() -> team.members.contains(b.id));
		click(rowOf(waitForText(messages, "韩梅梅邀请您加入战队闪电")).findViewById(R.id.msgRightBtn));
		waitForText(messages, "已拒绝");
		waitForText(messages, "已同意");
		assertEquals(false, other.members.contains(b.id));
		TeamWindow bTeams = openTeams(login(b));
		// The accepted team now counts two members, and its member list shows Bob.
		click(rowOf(waitForText(bTeams, "2人")));
		waitForText(AppTestSupport.next(bTeams), "Bob");
	}

	@Test
	public void membersAreGroupedByInitialAndCanBeCalledBefriendedAndSearched() throws Exception {
		Accounts.User a = user("13910000021", "张伟"), b = user("13910000022", "Alice");
		// The nickname starting with a digit falls into the "#" section, which the asserted order
		// puts before the letters.
		Accounts.User c = user("13910000023", "1号"), d = user("13910000024", "李四");
		server().friends.link(a.id, b.id);
		Teams.Team team = server().teams.create(a.id, "晨光");
		for (Accounts.User m : new Accounts.User[] { b, c, d }) {
			server().teams.join(team.id, m.id);
		}
		TeamWindow teams = openTeams(login(a));
		clickText(teams, "4人");
		Activity members = AppTestSupport.next(teams);
		// 李四's row is kept for the call and friend actions below, before the search hides it.
		View li = rowOf(waitForText(members, "李四"));
		ListView lv = (ListView) members.findViewById(R.id.teamMemContactLv);
		List<String> rows = new ArrayList<String>();
		// The adapter mixes section headers (Strings) and members (ContactBookItem); both go into
		// one list to check the grouping order.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			rows.add(item instanceof ContactBookItem ? ((ContactBookItem) item).getNickName() : (String) item);
		}
		// Sections run "#", A, L, Z, each followed by its members; the Chinese nicknames sort
		// under the initial of their reading (李四 under L, 张伟 under Z).
		assertEquals(Arrays.asList("#", "1号", "A", "Alice", "L", "李四", "Z", "张伟"), rows);
		// The friend mark stays hidden for Alice, already a friend of the logged-in 张伟, and for 张伟
		// himself.
		assertEquals(View.INVISIBLE, rowOf(find(members, "Alice")).findViewById(R.id.TeamMemIsFriendMark).getVisibility());
		assertEquals(View.INVISIBLE, rowOf(find(members, "张伟")).findViewById(R.id.TeamMemIsFriendMark).getVisibility());

		li.findViewById(R.id.contactBookCallIv).performClick();
		// The call icon starts a dial intent whose data is the member's phone as a tel: URI.
		assertEquals("tel:" + d.phoneNo, shadowOf(members).getNextStartedActivity().getData().toString());
		li.findViewById(R.id.TeamMemIsFriendMark).performClick();
		// The friend request is confirmed by a dialog, not a toast.
		waitForDialog("已经向对方发送好友请求信息");

		// Tapping the search area opens the search bar; 50 ms on the looper lets it appear before
		// typing.
		members.findViewById(R.id.searchOutterLayout).performClick();
		later(50);
		// "al" matches only Alice, so 李四 is no longer shown and find returns null.
		search(members, "al");
		waitForText(members, "Alice");
		assertEquals(null, find(members, "李四"));
	}

	/**
	 * A member sees team info read-only under the non-creator options; the creator edits captain,
	 * date, name and stadiums, then saves.
	 */
	@Test
	public void theCreatorEditsTeamInfoThatAMemberOnlyViews() throws Exception {
		Accounts.User a = user("13910000031", "王五"), b = user("13910000032", "赵六");
		server().friends.link(a.id, b.id);
		Teams.Team team = server().teams.create(a.id, "风暴");
		// Stadium 2 is added straight to the server record; its name is what the info screen must
		// show.
		team.stadiums.add(2);
		server().teams.join(team.id, b.id);
		TeamWindow bTeams = openTeams(login(b));
		clickText(bTeams, "风暴");
		Activity info = AppTestSupport.next(bTeams);
		waitForText(info, "鼓楼体育中心羽毛球馆");
		assertEquals(false, info.findViewById(R.id.teamNameInputEt).isEnabled());
		// The member's team list is still a live activity, so the test goes back to it without
		// closing the info screen.
		clickText(bTeams, "2人");
		Activity bMembers = AppTestSupport.next(bTeams);
		clickRightIcon(bMembers);
		Activity bMore = AppTestSupport.next(bMembers);
		assertEquals(TeamMoreNotCreatorWindow.class, bMore.getClass());
		clickText(bMore, "战队信息");
		assertEquals(View.INVISIBLE, bMore.findViewById(R.id.teamCreateCommitBtn).getVisibility());

		TeamWindow aTeams = openTeams(login(a));
		clickText(aTeams, "2人");
		Activity aMembers = AppTestSupport.next(aTeams);
		clickRightIcon(aMembers);
		Activity aMore = AppTestSupport.next(aMembers);
		clickText(aMore, "战队信息");
		clickText(aMore, "编辑");
		aMore.findViewById(R.id.teamCaptainLayout).performClick();
		// pick opens the contact picker, chooses 赵六 and hands its result back, which sets the
		// captain label.
		pick(aMore, "赵六");
		assertEquals("赵六", ((android.widget.TextView) aMore.findViewById(R.id.teamCaptainTv)).getText().toString());
		aMore.findViewById(R.id.teamCreateDateLayout).performClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(((android.widget.TextView) aMore.findViewById(R.id.teamCreateDatePlayerTv)).getText().length() > 0);
		((EditText) aMore.findViewById(R.id.teamNameInputEt)).setText("风暴队");
		aMore.findViewById(R.id.teamArenaResidentLayout).performClick();
		Activity arenas = AppTestSupport.next(aMore);
		clickText(arenas, "马尾船政羽毛球馆");
		arenas.findViewById(R.id.rightIconIv).performClick();
		// The stadium picker is its own activity; returnTo passes its result back to the edit
		// screen.
		returnTo(aMore, arenas);
		clickText(aMore, "完成");
		waitFor(() -> "更新成功".equals(AppTestSupport.lastToast()));
		assertEquals("风暴队", team.name);
		// Only the stadium picked here, id 5, is saved; stadium 2 set earlier is not kept.
		assertEquals(Arrays.asList(5), team.stadiums);
		// After saving the page is read-only again, avatar included.
		assertEquals("the saved info is read-only, its avatar too", false, aMore.findViewById(R.id.teamCreateAvatar).hasOnClickListeners());
	}

	@Test
	public void aMemberLeavesAndTheCreatorDissolvesAfterOpeningEveryOptionPage() throws Exception {
		Accounts.User a = user("13910000041", "孙七"), b = user("13910000042", "周八");
		Teams.Team team = server().teams.create(a.id, "山河");
		server().teams.join(team.id, b.id);
		TeamWindow bTeams = openTeams(login(b));
		clickText(bTeams, "2人");
		Activity bMembers = AppTestSupport.next(bTeams);
		clickRightIcon(bMembers);
		Activity bMore = AppTestSupport.next(bMembers);
		clickText(bMore, "退出战队");
		// Leaving asks for confirmation; the dialog's confirming button sends the request.
		confirmDialog();
		waitFor(bMore::isFinishing);
		assertEquals(false, team.members.contains(b.id));
		// The options screen finishes with result code 16 for the screen that opened it;
		// dissolving below gives the same code.
		assertEquals(16, shadowOf(bMore).getResultCode());

		TeamWindow aTeams = openTeams(login(a));
		clickText(aTeams, "1人");
		Activity aMembers = AppTestSupport.next(aTeams);
		clickRightIcon(aMembers);
		Activity aMore = AppTestSupport.next(aMembers);
		// pages and shows are parallel: each option is paired with a view that exists only once
		// that page is shown.
		String[] pages = { "战队信息", "排兵布阵", "比赛积分", "约战" };
		int[] shows = { R.id.teamNameInputEt, R.id.deploymentLv, R.id.challengeInfoOutterLayout, R.id.aimTeamLv };
		for (int i = 0; i < pages.length; i++) {
			clickText(aMore, pages[i]);
			// Each page replaces the option list inside the same activity, so the list's absence
			// marks the page as open; iconClickEvent is called directly to return to the list
			// before the next option.
			waitFor(() -> aMore.findViewById(R.id.moreOptionLv) == null);
			assertTrue(pages[i], aMore.findViewById(shows[i]) != null);
			((TeamMoreWindow) aMore).iconClickEvent();
			idle();
		}
		clickText(aMore, "成员管理");
		// Member management opens a separate activity, so the options stay available for the
		// dissolve below.
		assertEquals(TeamMemberManagerWindow.class, AppTestSupport.next(aMore).getClass());
		clickText(aMore, "解散战队");
		confirmDialog();
		waitFor(aMore::isFinishing);
		// Dissolving deletes the team from the server, so byId gives null.
		assertEquals(null, server().teams.byId(team.id));
		assertEquals(16, shadowOf(aMore).getResultCode());
	}

	/**
	 * The creator's own row refuses deletion with a toast; another member's row asks for
	 * confirmation, then disappears and leaves the server record.
	 */
	@Test
	public void theCreatorRemovesAMemberBySwipeButNotHimself() throws Exception {
		Accounts.User a = user("13910000051", "吴九"), b = user("13910000052", "郑十");
		Teams.Team team = server().teams.create(a.id, "长风");
		server().teams.join(team.id, b.id);
		TeamWindow teams = openTeams(login(a));
		clickText(teams, "2人");
		Activity members = AppTestSupport.next(teams);
		clickRightIcon(members);
		Activity more = AppTestSupport.next(members);
		clickText(more, "成员管理");
		Activity manager = AppTestSupport.next(more);
		deleteRow(waitForText(manager, "吴九"));
		assertEquals("不能删除自己", AppTestSupport.lastToast());
		deleteRow(waitForText(manager, "郑十"));
		confirmDialog();
		waitFor(() -> find(manager, "郑十") == null);
		assertEquals(false, team.members.contains(b.id));
	}

	/** The swipe menu's delete button of the row showing the view. */
	private static void deleteRow(View inRow) {
		// Relies on the swipe row's layout: its second child is the menu, whose first child is the
		// delete button.
		click(((android.view.ViewGroup) ((android.view.ViewGroup) rowOf(inRow)).getChildAt(1)).getChildAt(0));
	}

	@Test
	public void myTeamsComeInPagesOf15() throws Exception {
		Accounts.User u = user("13910000061", "钱一");
		// Sixteen teams against pages of 15: the first load shows 15, one pull-up adds the
		// sixteenth.
		for (int i = 1; i <= 16; i++) {
			server().teams.create(u.id, "第" + i + "队");
		}
		TeamWindow teams = openTeams(login(u));
		PullToRefreshListView pull = (PullToRefreshListView) teams.findViewById(R.id.teamLv);
		ListView lv = pull.getRefreshableView();
		// The adapter count includes the ListView's header and footer views, so both are taken off
		// to count teams.
		assertEquals(15, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		pullUp(pull);
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 16);
		assertEquals("第16队", ((TeamInfoModel) lv.getAdapter().getItem(lv.getHeaderViewsCount() + 15)).getName());

		server().teams.create(u.id, "第17队");
		later(1000);
		java.util.concurrent.Callable<Boolean> failShown = () -> "更新失败".equals(
				((android.widget.TextView) pull.getListTailLoadingLayout().findViewById(R.id.pullLoadingText)).getText().toString());
		// Until restore runs, the team list request fails, so the pull-up ends with "更新失败" in the
		// footer; finally puts normal handling back even if the wait throws.
		Runnable restore = AppTestSupport.route("v1.0/team/infoWithJoin", req -> standin.StandInServer.fail("999"));
		try {
			pullUp(pull);
			waitFor(failShown);
		} finally {
			restore.run();
		}
		later(1000);
		pullUp(pull);
		// The pull after the failure loads again and brings the count to 17.
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 17);
	}
}
