/*
 * Runs the friend-request flow end to end under Robolectric. The first user logs in, opens the
 * second user's person card and sends a request. The second user then answers it from the message
 * list. The helper returns the still-unanswered message row, so each test only taps agree or
 * refuse. Each test then checks the row's status text, both users' contact books and the asker's
 * messages.
 */
package com.weldeRo.contactBook;

import static com.weldeRo.contactBook.ContactTestSupport.messageRow;
import static com.weldeRo.contactBook.ContactTestSupport.openBook;
import static com.weldeRo.contactBook.ContactTestSupport.openMessages;
import static com.weldeRo.contactBook.ContactTestSupport.userWithFriends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;
import com.weldeRo.Libtoolbox.PersonInfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
	/** A (甲) opens B's (乙) card and taps "add friend"; B opens the messages and answers the request. */
	private static View askAndOpenTheRequest(String phoneA, String phoneB) throws Exception {
		userWithFriends(phoneA, "甲");
		Accounts.User b = userWithFriends(phoneB, "乙");
		// The person card is built directly on the logged-in home activity, using the second
		// user's id as a string, rather than being reached through the app's screens.
		Activity home = AppTestSupport.loginFromStart(phoneA, ContactTestSupport.PASSWORD);
		new PersonInfoDialog(home, String.valueOf(b.id), false, null).showDialog();
		Dialog card = ShadowDialog.getLatestDialog();
		TextView option = (TextView) card.findViewById(R.id.userOptionBtn);
		// The card's name arrives after the dialog is shown. Waiting for it means the option
		// button already carries its final label when it is compared and clicked.
		AppTestSupport.waitFor(() -> "乙".equals(((TextView) card.findViewById(R.id.competitorNameTv)).getText().toString()));
		assertEquals(home.getString(R.string.UserOptionAddFriend), option.getText().toString());
		option.performClick();
		// Clicking opens a new dialog, so the wait is only for that dialog to contain the text
		// view; its text is compared afterwards.
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textView2) != null);
		assertEquals("已经向对方发送好友请求信息", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString());

		Activity messages = openMessages(phoneB);
		View row = messageRow(messages, "甲请求加您为好友");
		// Both tests need the row's answer buttons visible before they tap one of them.
		assertEquals(View.VISIBLE, row.findViewById(R.id.ly_btn).getVisibility());
		return row;
	}

	@Test
	public void anAcceptedRequestPutsEachInTheOthersFriendList() throws Exception {
		View row = askAndOpenTheRequest("13812300001", "13812300002");
		// The left button agrees. The status block becoming visible is the sign that the answer
		// has been handled on the row.
		row.findViewById(R.id.msgLeftBtn).performClick();
		AppTestSupport.waitFor(() -> row.findViewById(R.id.ly_status).getVisibility() == View.VISIBLE);
		assertEquals("已同意", ((TextView) row.findViewById(R.id.hasDealStatusTv)).getText().toString());

		// Both contact books are reopened by phone number after the answer, and each must now list
		// the other user.
		assertTrue(AppTestSupport.screenText(openBook("13812300002")).contains("甲(扬·羽)"));
		assertTrue(AppTestSupport.screenText(openBook("13812300001")).contains("乙(扬·羽)"));
		assertTrue(AppTestSupport.screenText(openMessages("13812300001")).contains("乙同意了您的好友请求"));
	}

	@Test
	public void aRefusedRequestMakesNoFriendsAndTheAskerSeesTheReply() throws Exception {
		View row = askAndOpenTheRequest("13812300003", "13812300004");
		// The right button refuses; the same status block then shows the refused text instead.
		row.findViewById(R.id.msgRightBtn).performClick();
		AppTestSupport.waitFor(() -> row.findViewById(R.id.ly_status).getVisibility() == View.VISIBLE);
		assertEquals("已拒绝", ((TextView) row.findViewById(R.id.hasDealStatusTv)).getText().toString());

		// After a refusal, both books show the empty-list text, and only the asker's messages
		// report the reply.
		assertTrue(AppTestSupport.screenText(openBook("13812300004")).contains("还没有好友"));
		assertTrue(AppTestSupport.screenText(openBook("13812300003")).contains("还没有好友"));
		assertTrue(AppTestSupport.screenText(openMessages("13812300003")).contains("乙拒绝了您的好友请求"));
	}
}
