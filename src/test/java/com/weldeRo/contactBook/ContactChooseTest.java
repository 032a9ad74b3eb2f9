/*
 * Robolectric tests of ContactChooseWindow, the friend picker. After login it is opened with the
 * same intent extras its callers pass. chooseFilter hides given friend ids; chooseAim 2 with a
 * teamId offers only that team's members. Each test reads the names from the list, pages with
 * upward drags, taps a row, and checks the ContactBookItem returned under "finish_action" with
 * RESULT_OK. Search inside the picker goes through ContactBookTest.search, and the search bar's
 * animation is stepped by ContactTestSupport.
 */
package com.weldeRo.contactBook;

import static com.weldeRo.contactBook.ContactTestSupport.drag;
import static com.weldeRo.contactBook.ContactTestSupport.userWithFriends;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Accounts;
import standin.Teams;

@RunWith(RobolectricTestRunner.class)
public class ContactChooseTest {
	/** Logs in from the start, then opens the picker as its callers do, and waits for its list. */
	private static Activity openPicker(String phone, Intent intent) throws Exception {
		// The login only sets up the session. The picker is then built directly with the given
		// intent instead of being reached through the UI.
		AppTestSupport.loginFromStart(phone, ContactTestSupport.PASSWORD);
		Activity picker = Robolectric.buildActivity(ContactChooseWindow.class, intent).setup().get();
		AppTestSupport.waitFor(() -> picker.findViewById(R.id.getNearLoadingLayout).getVisibility() != View.VISIBLE);
		return picker;
	}

	/** The names a list shows, without the pull header row. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Building each row through the adapter also covers rows off screen. The
			// pull-to-refresh header has no nickname view and is skipped.
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.chooseContactNickTv) != null) {
				names.add(((android.widget.TextView) row.findViewById(R.id.chooseContactNickTv)).getText().toString());
			}
		}
		return names;
	}

	private static ContactBookItem picked(Activity picker) {
		// The picker must finish with RESULT_OK and put the chosen friend in the result intent.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return (ContactBookItem) shadowOf(picker).getResultIntent().getSerializableExtra("finish_action");
	}

	@Test
	public void theFriendPickerHidesTheFilteredLoadsMoreOnPullUpAndReturnsThePickedFriend() throws Exception {
		// There are 32 friends named 01 to 32. The second one is the friend hidden through
		// chooseFilter.
		String[] nicks = new String[32];
		for (int i = 0; i < nicks.length; i++) {
			nicks[i] = String.format("好友%02d", i + 1);
		}
		userWithFriends("13812200001", "我", nicks);
		Accounts.User hidden = AppTestSupport.server().accounts.byPhone("1381220000102");
		Activity picker = openPicker("13812200001", new Intent()
				.putIntegerArrayListExtra("chooseFilter", new ArrayList<Integer>(Arrays.asList(hidden.id))));
		PullToRefreshListView pull = (PullToRefreshListView) picker.findViewById(R.id.chooseMemberLv);
		ListView list = pull.getRefreshableView();
		// The first page loads 30 friends, and one of them is filtered out, so 29 are shown. The
		// list goes straight from 好友01 to 好友03.
		assertEquals(29, names(list).size());
		assertEquals(Arrays.asList("好友01", "好友03"), names(list).subList(0, 2));

		// At most 10 pull-ups are tried until all 31 visible friends (32 minus the hidden one) are
		// shown. waitFor(() -> true) only lets pending work run between drags.
		for (int i = 0; i < 10 && names(list).size() < 31; i++) {
			drag(pull, pull.getWidth() / 2, pull.getHeight() * 0.9f, pull.getWidth() / 2, pull.getHeight() * 0.1f);
			AppTestSupport.waitFor(() -> true);
		}
		AppTestSupport.waitFor(() -> names(list).size() == 31);
		assertEquals(Arrays.asList("好友31", "好友32"), names(list).subList(29, 31));

		// Adapter position 0 is the pull header, so a name's index is shifted by one. 好友03 at name
		// index 1 becomes position 2.
		int row = names(list).indexOf("好友03") + 1;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		assertEquals("好友03", picked(picker).getNickName());
	}

	@Test
	public void aSearchInsideThePickerShowsMatchingFriendsAndPicksOne() throws Exception {
		userWithFriends("13812200002", "我", "张三", "李四");
		Activity picker = openPicker("13812200002", new Intent());
		View searchBar = picker.findViewById(R.id.searchOutterLayout);
		searchBar.performClick();
		ContactTestSupport.playAnimation((View) searchBar.getParent());
		AppTestSupport.waitFor(() -> picker.findViewById(R.id.contactChooseSearchResultLv) != null);
		ContactBookTest.search(picker, "李");
		ListView results = (ListView) picker.findViewById(R.id.contactChooseSearchResultLv);
		AppTestSupport.waitFor(() -> results.getCount() == 1);
		assertEquals(Arrays.asList("李四"), names(results));
		// The search results list has no header, so position 0 is the first match.
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		assertEquals("李四", picked(picker).getNickName());
	}

	@Test
	public void theTeamMemberPickerOffersOnlyThatTeamsMembersAlsoInItsSearch() throws Exception {
		Accounts.User me = userWithFriends("13812200003", "我", "张三", "张四", "李四");
		Teams.Team team = AppTestSupport.server().teams.create(me.id, "羽毛球队");
		// Only the first and third friends join the team. With the creator, that makes three
		// members in list order.
		for (String phone : new String[] { "1381220000301", "1381220000303" }) {
			AppTestSupport.server().teams.join(team.id, AppTestSupport.server().accounts.byPhone(phone).id);
		}
		Activity picker = openPicker("13812200003", new Intent().putExtra("chooseAim", 2).putExtra("teamId", team.id));
		PullToRefreshListView pull = (PullToRefreshListView) picker.findViewById(R.id.chooseMemberLv);
		assertEquals(Arrays.asList("我", "张三", "李四"), names(pull.getRefreshableView()));
		// Pulling up brings no one else, because the team has no further members.
		drag(pull, pull.getWidth() / 2, pull.getHeight() * 0.9f, pull.getWidth() / 2, pull.getHeight() * 0.1f);
		AppTestSupport.waitFor(() -> true);
		assertEquals(Arrays.asList("我", "张三", "李四"), names(pull.getRefreshableView()));

		View searchBar = picker.findViewById(R.id.searchOutterLayout);
		searchBar.performClick();
		ContactTestSupport.playAnimation((View) searchBar.getParent());
		AppTestSupport.waitFor(() -> picker.findViewById(R.id.contactChooseSearchResultLv) != null);
		ContactBookTest.search(picker, "张");
		ListView results = (ListView) picker.findViewById(R.id.contactChooseSearchResultLv);
		AppTestSupport.waitFor(() -> results.getCount() > 0);
		// "张" matches two friends, but only the one in the team is offered.
		assertEquals(Arrays.asList("张三"), names(results));
	}
}
