/*
 * Robolectric tests of the contact book, opened from the home page after login with friends linked
 * on the test server. They cover the letter-sectioned list, paged loading while scrolling, jumps
 * from the letter bar, swipe-to-delete with confirmation, the last-game date, calling a friend,
 * the friend card, and search with its empty state and cancel. Assertions look at three places:
 * the adapter's rows, the local friend table read through ContactTestSupport.storedFriends, and a
 * freshly created book. A delete must show up in all three. Gestures are synthesized by
 * ContactTestSupport.drag, and animations are stepped by hand.
 */
package com.weldeRo.contactBook;

import static com.weldeRo.contactBook.ContactTestSupport.drag;
import static com.weldeRo.contactBook.ContactTestSupport.openBook;
import static com.weldeRo.contactBook.ContactTestSupport.storedFriends;
import static com.weldeRo.contactBook.ContactTestSupport.userWithFriends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.Accounts;
import standin.Games;

@RunWith(RobolectricTestRunner.class)
public class ContactBookTest {
	/** The list's rows: a section letter, or a friend's nickname. */
	private static List<String> rows(ListView list) {
		// The adapter mixes String section headers with ContactBookItem rows. Both become plain
		// strings here so whole sections can be compared as lists.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			rows.add(item instanceof ContactBookItem ? ((ContactBookItem) item).getNickName() : (String) item);
		}
		return rows;
	}

	@Test
	public void theFriendListIsSectionedByLetterJumpsToALetterAndLoadsTheRestAsItScrollsAlsoAfterADelete() throws Exception {
		// There are 35 friends: one Han-character nickname filed under "Z", one Latin name under
		// "A", one digit-led name under "#", and 32 generated names (03 to 34) under "H". Only the
		// first 30 are loaded at first.
		String[] nicks = new String[35];
		nicks[0] = "张三";
		nicks[1] = "Alice";
		nicks[2] = "007";
		for (int i = 3; i < nicks.length; i++) {
			nicks[i] = String.format("好友%02d", i);
		}
		userWithFriends("13812100001", "我", nicks);
		Activity book = openBook("13812100001");
		ListView list = (ListView) book.findViewById(R.id.mListView);
		List<String> rows = rows(list);
		// "#" sorts before "A", and each section header comes just before its first friend. The
		// first page ends at 好友29, with "Z" and its friend still last.
		assertEquals(Arrays.asList("#", "007", "A", "Alice", "H", "好友03"), rows.subList(0, 6));
		assertEquals(Arrays.asList("好友29", "Z", "张三"), rows.subList(rows.size() - 3, rows.size()));
		assertEquals(30, storedFriends().size());

		View blade = book.findViewById(R.id.mLetterListView);
		// A down and up at the same spot is a tap on the letter bar. 8.5/27 of its height is the
		// centre of the ninth of 27 equal slots: "#" is slot 0 and "A" to "H" are slots 1 to 8, so
		// this tap picks "H".
		drag(blade, blade.getWidth() / 2, blade.getHeight() * 8.5f / 27, blade.getWidth() / 2, blade.getHeight() * 8.5f / 27);
		assertEquals(rows.indexOf("H"), list.getFirstVisiblePosition());
		// Deleting a friend that is on the first page drops the local table from 30 to 29 before
		// any further paging.
		swipeDelete(list, rows.indexOf("好友03"));
		AppTestSupport.waitFor(() -> storedFriends().size() == 29);

		// Upward drags are repeated until the last row is visible. Each drag near the end loads
		// the next page, until the remaining 5 friends arrive and the table holds 34 (35 minus the
		// deleted one).
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			drag(list, list.getWidth() / 2, list.getHeight() * 0.9f, list.getWidth() / 2, list.getHeight() * 0.1f);
		}
		AppTestSupport.waitFor(() -> storedFriends().size() == 34);
		assertEquals(Arrays.asList("好友30", "好友31", "好友32", "好友33", "好友34", "Z", "张三"), rows(list).subList(rows(list).size() - 7, rows(list).size()));
	}

	@Test
	public void withoutFriendsTheBookShowsTheEmptyFace() throws Exception {
		// A user without friends gets the empty-state text instead of a list.
		userWithFriends("13812100002", "孤单");
		assertTrue(AppTestSupport.screenText(openBook("13812100002")).contains("还没有好友"));
	}

	@Test
	public void aFriendsRowShowsTheLastGameTogetherCallsTheFriendAndOpensTheirCard() throws Exception {
		Accounts.User me = userWithFriends("13812100003", "我", "张三", "李四");
		Accounts.User zhang = AppTestSupport.server().accounts.byPhone("1381210000301");
		Games games = AppTestSupport.server().games;
		// One game is created, started and played together with the first friend. The book then
		// shows that game's date on that friend's row.
		String gameId = games.as(me.id, "v1.0/pk/game/create", "gameType", "0").getAsJsonObject("resultBody").get("gameId").getAsString();
		games.as(me.id, "v1.0/pk/game/addPlayer", "gameId", gameId, "field", "1", "position", "0", "playerId", String.valueOf(zhang.id), "type", "0");
		games.as(me.id, "v1.0/pk/game/start", "gameId", gameId);
		Activity book = openBook("13812100003");
		ListView list = (ListView) book.findViewById(R.id.mListView);
		// Rows are "L", 李四, "Z", 张三, so child 1 is the friend with no game together, whose date
		// view is hidden. Child 3 is the friend the game was played with.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.contactBookDateTv).getVisibility());
		View row = list.getChildAt(3);
		// The game's date is stored in seconds, so it is multiplied by 1000 before being formatted
		// as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(games.byId(Integer.parseInt(gameId)).date * 1000)),
				((TextView) row.findViewById(R.id.contactBookDateTv)).getText().toString());
		row.findViewById(R.id.contactBookCallIv).performClick();
		Intent call = shadowOf(book).getNextStartedActivity();
		assertEquals("tel:1381210000301", call.getDataString());

		// Tapping the nickname opens the friend's card as a dialog. Its name loads asynchronously,
		// so it is waited for.
		row.findViewById(R.id.contactBookNickAndLevelTv).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		AppTestSupport.waitFor(() -> "张三".equals(((TextView) card.findViewById(R.id.competitorNameTv)).getText().toString()));
		assertEquals(book.getString(R.string.UserOptionCall), ((TextView) card.findViewById(R.id.userOptionBtn)).getText().toString());
	}

	/** Swipes the list's row at the position left, taps the delete button it shows and confirms. */
	static void swipeDelete(ListView list, int position) {
		// ListView children cover only the visible rows, so the adapter position is shifted by the
		// first visible position. For example, position 12 with position 10 at the top is child 2.
		ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
		// The drag runs right to left across the row's vertical centre. A positive scrollX proves
		// the row slid open to reveal its delete button, which is the first view of the row's
		// second child.
		drag(list, list.getWidth() * 0.9f, row.getTop() + row.getHeight() / 2, list.getWidth() * 0.1f, row.getTop() + row.getHeight() / 2);
		assertTrue(row.getScrollX() > 0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		ContactTestSupport.confirmDialog();
	}

	@Test
	public void aSwipedFriendIsDeletedAfterTheConfirmFromTheListTheLocalTableAndTheServer() throws Exception {
		userWithFriends("13812100004", "我", "张三", "李四");
		Activity book = openBook("13812100004");
		ListView list = (ListView) book.findViewById(R.id.mListView);
		swipeDelete(list, rows(list).indexOf("李四"));
		AppTestSupport.waitFor(() -> !rows(list).contains("李四"));
		// Removing the only friend under "L" also drops the "L" header.
		assertEquals(Arrays.asList("Z", "张三"), rows(list));
		assertEquals(Arrays.asList("张三"), storedFriends());

		// A fresh activity built on its own shows that the deletion outlasts the screen it was
		// made on.
		Activity again = Robolectric.buildActivity(ContactBookWindow.class).setup().get();
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(again).contains("张三"));
		assertFalse(AppTestSupport.screenText(again).contains("李四"));
	}

	@Test
	public void searchShowsTheMatchingFriendsWithTheirActionsOrTheEmptyStateAndCancelReturnsToTheFullList() throws Exception {
		userWithFriends("13812100005", "我", "张三", "张四", "李四", "张五");
		Activity book = openBook("13812100005");
		View searchBar = book.findViewById(R.id.searchOutterLayout);
		searchBar.performClick();
		// The search bar's parent animates into search mode, and Robolectric draws no frames. The
		// animation is therefore played to its end by hand, and two frames are drawn to remove the
		// views that animate out.
		ContactTestSupport.playAnimation((View) searchBar.getParent());
		AppTestSupport.waitFor(() -> book.findViewById(R.id.contactBookSearchResultLv) != null);
		ContactTestSupport.drawFrames(book);
		search(book, "张");
		// Results show "nickname(level name)" for every friend matching "张". The friend without it
		// is left out.
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(book).contains("张四(扬·羽)"));
		assertTrue(AppTestSupport.screenText(book).contains("张三(扬·羽)"));
		assertFalse(AppTestSupport.screenText(book).contains("李四"));
		ListView results = (ListView) book.findViewById(R.id.contactBookSearchResultLv);
		results.getChildAt(0).findViewById(R.id.contactBookCallIv).performClick();
		assertEquals("tel:1381210000501", shadowOf(book).getNextStartedActivity().getDataString());
		// The third result, 张五, is deleted. Results drop from 3 to 2, and the full list below
		// confirms it was 张五.
		swipeDelete(results, 2);
		AppTestSupport.waitFor(() -> results.getCount() == 2);

		search(book, "王");
		// A keyword matching nobody shows the searchResultIsNull view instead of results.
		AppTestSupport.waitFor(() -> book.findViewById(R.id.searchResultIsNull).getVisibility() == View.VISIBLE);
		assertFalse(AppTestSupport.screenText(book).contains("张三"));

		book.findViewById(R.id.cancelSearchTv).performClick();
		AppTestSupport.waitFor(() -> book.findViewById(R.id.mListView) != null);
		// After cancel, the full list is rebuilt, and the deletion made from the results holds
		// there too.
		AppTestSupport.waitFor(() -> rows((ListView) book.findViewById(R.id.mListView)).size() == 5);
		assertEquals(Arrays.asList("L", "李四", "Z", "张三", "张四"), rows((ListView) book.findViewById(R.id.mListView)));
	}

	@Test
	public void theSearchStillOpensAfterTheBookIsRecreated() throws Exception {
		userWithFriends("13812100009", "我", "张三");
		Activity home = AppTestSupport.loginFromStart("13812100009", ContactTestSupport.PASSWORD);
		home.findViewById(R.id.homePage_activity_block).performClick();
		AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// The book is built from the intent the home page started, then recreated. The search must
		// still open on the rebuilt activity.
		Activity book = Robolectric.buildActivity(ContactBookWindow.class, shadowOf(home).getNextStartedActivity()).setup().recreate().get();
		AppTestSupport.waitFor(() -> book.findViewById(R.id.getContactLoadingLayout).getVisibility() != View.VISIBLE);
		View searchBar = book.findViewById(R.id.searchOutterLayout);
		searchBar.performClick();
		ContactTestSupport.playAnimation((View) searchBar.getParent());
		AppTestSupport.waitFor(() -> book.findViewById(R.id.contactBookSearchResultLv) != null);
	}

	static void search(Activity screen, String keyword) throws Exception {
		((EditText) screen.findViewById(R.id.contactSearchEditText2)).setText(keyword);
		screen.findViewById(R.id.SearchCommitPromptTv).performClick();
	}
}
