package com.weldeRo.Libtoolbox;

import static com.weldeRo.AppTestSupport.lastToast;
import static com.weldeRo.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;
import com.weldeRo.contactBook.ContactTestSupport;
import com.weldeRo.parser.UserInfoParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoDialogTest {
	@Test
	public void theCardShowsTheUserAndItsPkButtonSendsASinglesRequestTheOtherSeesInTheMessages() throws Exception {
		AppTestSupport.createUser("13812600001", ContactTestSupport.PASSWORD, "甲");
		Accounts.User b = AppTestSupport.createUser("13812600002", ContactTestSupport.PASSWORD, "乙");
		b.sex = "2";
		Activity home = AppTestSupport.loginFromStart("13812600001", ContactTestSupport.PASSWORD);
		new PersonInfoDialog(home, String.valueOf(b.id), true, null).showDialog();
		Dialog card = ShadowDialog.getLatestDialog();
		waitFor(() -> "乙".equals(((TextView) card.findViewById(R.id.competitorNameTv)).getText().toString()));
		assertEquals(UserInfoParser.getMatchLevelTitle(home, "3"), ((TextView) card.findViewById(R.id.competitorLevel)).getText().toString());
		assertEquals(home.getString(R.string.UserOptionAddFriend), ((TextView) card.findViewById(R.id.userOptionBtn)).getText().toString());

		card.findViewById(R.id.pkCommitBtn).performClick();
		waitFor(() -> home.getString(R.string.PersonDialogSendPKOk).equals(lastToast()));
		assertFalse("the sending progress is closed", ShadowDialog.getLatestDialog().isShowing());

		Activity messages = ContactTestSupport.openMessages("13812600002");
		View row = ContactTestSupport.messageRow(messages, "甲向您发起了PK请求");
		assertTrue(row.findViewById(R.id.msgLeftBtn).getVisibility() == View.VISIBLE);
	}
}
