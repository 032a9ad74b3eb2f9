/*
 * Tests, under Robolectric against the test server, the message list of the SelfWindow screen. The
 * first test seeds 21 replies and three friend requests, checks the first page of 20 rows, then
 * drags upward until the remaining 4 load. The second logs in and delivers pushes. It checks that
 * a prompt with a growing count appears only on the screen in front. It then opens the messages
 * through the prompt's button and checks that a later push refreshes the list without a new
 * prompt.
 */
package com.weldeRo.aboutSelf;

import static com.weldeRo.AppTestSupport.server;
import static com.weldeRo.AppTestSupport.waitFor;
import static com.weldeRo.aboutSelf.SelfTestSupport.open;
import static com.weldeRo.aboutSelf.SelfTestSupport.openSelf;
import static com.weldeRo.aboutSelf.SelfTestSupport.page;
import static com.weldeRo.contactBook.ContactTestSupport.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.Accounts;
import standin.Messages;

import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class SelfMessagesTest {
	/**
	 * Stores a message of the given type for the recipient, with data naming the sender and
	 * isAgree set to 1, and returns it so a test can change its msgStatus before the app reads it.
	 */
	private static Messages.Message send(Accounts.User to, String type, Accounts.User from, String content) throws Exception {
		JsonObject data = new JsonObject();
		data.addProperty("userId", from.id);
		data.addProperty("isAgree", 1);
		return server().messages.send(to.id, type, data, content);
	}

	/** What each message row shows: its text, then its state ("已同意", "已拒绝", "buttons") if it has one. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Builds each row from the adapter instead of reading the ListView's children, so rows off
		// screen count too; rows without the text view are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.msgContentTv);
			if (text == null) {
				continue;
			}
			View buttons = row.findViewById(R.id.ly_btn);
			TextView state = (TextView) row.findViewById(R.id.hasDealStatusTv);
			// Visible buttons win over the state text, and a row with neither shows only its text.
			rows.add(text.getText() + (buttons != null && buttons.getVisibility() == View.VISIBLE ? " buttons"
					: state != null && state.getText().length() > 0 ? " " + state.getText() : ""));
		}
		return rows;
	}

	@Test
	public void theMessagesLoadByPagesOnPullUpAndEachFriendMessageShowsItsTextAndState() throws Exception {
		Accounts.User me = AppTestSupport.createUser("13812500001", SelfTestSupport.PASSWORD, "我");
		Accounts.User other = AppTestSupport.createUser("13812500002", SelfTestSupport.PASSWORD, "甲");
		for (int i = 1; i <= 21; i++) {
			send(me, "2", other, "回复" + i);
		}
		// The assertions below show the newest messages first, so these requests lead the list,
		// with 甲 first; msgStatus 2 and 1 show as 已拒绝 and 已同意.
		send(me, "1", other, "丙请求加您为好友").msgStatus = 2;
		send(me, "1", other, "乙请求加您为好友").msgStatus = 1;
		send(me, "1", other, "甲请求加您为好友");
		SelfWindow self = openSelf("13812500001");
		open(self, R.id.selfPage_message);
		PullToRefreshListView pull = (PullToRefreshListView) self.findViewById(R.id.selfMsgLv);
		ListView list = pull.getRefreshableView();
		// 24 messages exist, but the first page holds only 20.
		waitFor(() -> rows(list).size() == 20);
		assertEquals("甲请求加您为好友（点击查看对方资料） buttons", rows(list).get(0));
		assertEquals("乙请求加您为好友 已同意", rows(list).get(1));
		assertEquals("丙请求加您为好友 已拒绝", rows(list).get(2));
		assertEquals("回复21", rows(list).get(3));

		// Drags from 90% down to 10% down the view, at most ten times, stopping once all 24 rows
		// are present.
		for (int i = 0; i < 10 && rows(list).size() < 24; i++) {
			drag(pull, pull.getWidth() / 2, pull.getHeight() * 0.9f, pull.getWidth() / 2, pull.getHeight() * 0.1f);
			waitFor(() -> true);
		}
		waitFor(() -> rows(list).size() == 24);
		// The last row is the oldest reply.
		assertEquals("回复1", rows(list).get(23));
	}

	/** The push prompt that the screen shows, if any. */
	private static Dialog pushDialog(Activity screen) {
		// A dialog is matched by the screen it was created on and by having the prompt's text
		// view.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen && d.findViewById(R.id.textView2) != null) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void aPushPromptsTheScreenInFrontWhoseButtonOpensTheMessagesThatLaterPushesRefresh() throws Exception {
		Accounts.User me = AppTestSupport.createUser("13812500003", SelfTestSupport.PASSWORD, "我");
		Accounts.User other = AppTestSupport.createUser("13812500004", SelfTestSupport.PASSWORD, "甲");
		Activity login = AppTestSupport.launch();
		((EditText) login.findViewById(R.id.login_accountPut_et)).setText("13812500003");
		((EditText) login.findViewById(R.id.login_pwdPut_et)).setText(SelfTestSupport.PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		Activity home = AppTestSupport.next(login);
		// Drops the pushes queued so far, so the next delivery carries only the messages sent
		// below.
		server().messages.takePushes(DBConfiguration.PUSH_CLIENT_ID);

		send(me, "1", other, "甲请求加您为好友");
		AppTestSupport.deliverPushes();
		// The prompt appears on the activity in front, the home screen, and not on the login
		// screen behind it.
		assertNull(pushDialog(login));
		Dialog prompt = pushDialog(home);
		assertEquals("您有1条新消息，是否查看？", ((TextView) prompt.findViewById(R.id.textView2)).getText().toString());
		send(me, "2", other, "甲同意了您的好友请求");
		AppTestSupport.deliverPushes();
		// A second push updates the count in the same dialog instead of opening another one.
		assertEquals("您有2条新消息，是否查看？", ((TextView) prompt.findViewById(R.id.textView2)).getText().toString());

		prompt.findViewById(R.id.button2).performClick();
		SelfWindow self = (SelfWindow) AppTestSupport.next(home);
		EventBus.getDefault().unregister(home); // the home page went behind: its onPause
		ListView list = ((PullToRefreshListView) self.findViewById(R.id.selfMsgLv)).getRefreshableView();
		assertEquals(SelfMsgFragment.class, page(self).getClass());
		// The messages page opens with both pushed messages listed.
		waitFor(() -> rows(list).size() == 2);

		send(me, "2", other, "甲拒绝了您的好友请求");
		AppTestSupport.deliverPushes();
		// While the messages page is in front, a push adds its message at the top and raises no
		// prompt.
		waitFor(() -> rows(list).size() == 3);
		assertEquals("甲拒绝了您的好友请求", rows(list).get(0));
		assertNull(pushDialog(self));
	}
}
