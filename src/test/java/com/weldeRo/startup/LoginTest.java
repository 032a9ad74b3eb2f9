package com.weldeRo.startup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.weldeRo.AppTestSupport;
import com.weldeRo.home.HomePageWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void aUserWithProfileAndLevelLogsInToTheHomePage() throws Exception {
		AppTestSupport.createUser("13800000001", "secret1", "张三");
		Activity home = AppTestSupport.loginFromStart("13800000001", "secret1");
		assertEquals(HomePageWindow.class, home.getClass());
	}
}
