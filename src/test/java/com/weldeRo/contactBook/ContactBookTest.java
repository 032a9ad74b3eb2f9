package com.weldeRo.contactBook;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class ContactBookTest {
	@Test
	public void explore() throws Exception {
		Accounts.User me = AppTestSupport.createUser("13812000001", "secret1", "我");
		for (String nick : new String[] { "张三", "李四", "Alice" }) {
			Accounts.User f = AppTestSupport.createUser("1381200001" + nick.length() + nick.hashCode() % 10, "x", nick);
			AppTestSupport.server().friends.link(me.id, f.id);
		}
		Activity home = AppTestSupport.loginFromStart("13812000001", "secret1");
		home.findViewById(R.id.homePage_activity_block).performClick();
		Activity book = AppTestSupport.next(home);
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(book).contains("张三"));
		System.out.println("SCREEN:\n" + AppTestSupport.screenText(book));
	}
}
