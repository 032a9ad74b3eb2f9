package com.weldeRo.aboutSelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;

/** What the tests of the own pages share: SelfWindow opened from the home page, its shown page. */
public class SelfTestSupport {
	public static final String PASSWORD = "secret1";

	/** Logs in from the start and taps the home page's "me" tile. */
	public static SelfWindow openSelf(String phone) throws Exception {
		Activity home = AppTestSupport.loginFromStart(phone, PASSWORD);
		home.findViewById(R.id.homePage_aboutSelf_block).performClick();
		return (SelfWindow) AppTestSupport.next(home);
	}

	/** Opens the page of the menu row with that id and returns it once shown. */
	public static Fragment open(SelfWindow self, int rowId) {
		self.findViewById(rowId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return page(self);
	}

	public static Fragment page(FragmentActivity self) {
		return self.getSupportFragmentManager().findFragmentById(R.id.optionDetails);
	}
}
