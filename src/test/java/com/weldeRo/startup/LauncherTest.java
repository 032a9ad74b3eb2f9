/*
 * Checks that the launcher opens RegistrationOrLoginWindow with the five login controls shown and
 * the registration fragment hidden.
 */
package com.weldeRo.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void theLauncherOpensOnTheLoginPage() throws Exception {
		Activity first = AppTestSupport.launch();
		assertEquals(RegistrationOrLoginWindow.class, first.getClass());
		for (int id : new int[] {R.id.login_accountPut_et, R.id.login_pwdPut_et, R.id.login_btn,
				R.id.login_newUser_btn, R.id.login_retrievePwd_btn}) {
			assertTrue(first.findViewById(id).isShown());
		}
		// The registration fragment shares this activity, but stays hidden until the new-user
		// button is clicked.
		assertTrue(!first.findViewById(R.id.fragment_registration).isShown());
	}
}
