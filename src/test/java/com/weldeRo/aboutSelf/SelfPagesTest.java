/*
 * Robolectric tests of the user's own pages, driven the way a user reaches them. Each test creates
 * an account on the test server from AppTestSupport, logs in from the start screen and opens
 * SelfWindow from the home page's tile. It then taps rows and buttons and checks three things: the
 * fragment shown in R.id.optionDetails, the views on that fragment, and the fields of the
 * server-side account. Clicks often post their work, such as fragment transactions, popups and
 * dialogs, to the main looper. The tests therefore idle that looper or call waitFor before each
 * assertion; without it they would read the previous screen.
 */
package com.weldeRo.aboutSelf;

import static com.weldeRo.AppTestSupport.clickText;
import static com.weldeRo.AppTestSupport.lastToast;
import static com.weldeRo.AppTestSupport.server;
import static com.weldeRo.AppTestSupport.waitFor;
import static com.weldeRo.aboutSelf.SelfTestSupport.open;
import static com.weldeRo.aboutSelf.SelfTestSupport.openSelf;
import static com.weldeRo.aboutSelf.SelfTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;
import com.weldeRo.Libtoolbox.MD5;
import com.weldeRo.Libtoolbox.WheelView;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.startup.RegistrationOrLoginWindow;
import com.weldeRo.startup.UserAgreementWindow;
import com.weldeRo.toolBox.imageloader.ImageLoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class SelfPagesTest {
	@Test
	public void theMenuOpensEachPageBackReturnsToTheMenuAndShowSpecPageOpensTheMessages() throws Exception {
		AppTestSupport.createUser("13812400001", SelfTestSupport.PASSWORD, "我");
		SelfWindow self = openSelf("13812400001");
		// Each pair holds a menu row id and the fragment class that row must show. Back always
		// returns to SelfFragment, so the rows can be tested in any order.
		Object[][] rows = {{R.id.selfPage_personalData_tv, SelfInfoFragment.class}, {R.id.selfPage_personalLevel_tv, SelfLevelFragment.class},
				{R.id.selfPage_message, SelfMsgFragment.class}, {R.id.selfPage_shareSetting, SelfShareSettingFragment.class},
				{R.id.selfPage_aboutApp_tv, AboutAppFragment.class}};
		for (Object[] row : rows) {
			// The Integer cast unboxes the id for open's int parameter. open clicks the row and
			// idles before returning the page.
			assertEquals(row[1], open(self, (Integer) row[0]).getClass());
			self.onBackPressed();
			// The back-stack pop from onBackPressed is only applied once the main looper runs.
			// Asserting before this idle would still find the detail fragment.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(SelfFragment.class, page(self).getClass());
		}
		// The page index is passed directly instead of tapping a row. Index 3 must bring up
		// SelfMsgFragment and be reported back by getCurrentPage.
		self.showSpecPage(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SelfMsgFragment.class, page(self).getClass());
		assertEquals(3, self.getCurrentPage());
	}

	@Test
	public void theProfileShowsTheServersValuesAndSavesTheEditedOnes() throws Exception {
		Accounts.User user = AppTestSupport.createUser("13812400002", SelfTestSupport.PASSWORD, "小红");
		// The contact field gets a known value and gender starts empty. With no gender set, the
		// radios can be edited; the end of the test checks that they lock once a gender is saved.
		user.contactPhoneName = "13812400002";
		user.sex = "";
		SelfWindow self = openSelf("13812400002");
		// The profile reaches DBConfiguration.selfInfo asynchronously after login. Opening the
		// page earlier would fill the inputs with stale values.
		waitFor(() -> "小红".equals(DBConfiguration.selfInfo.getNickName()));
		View info = open(self, R.id.selfPage_personalData_tv).getView();
		EditText nick = (EditText) info.findViewById(R.id.nicknameInput_et);
		EditText contact = (EditText) info.findViewById(R.id.contactInput_et);
		assertEquals("小红", nick.getText().toString());
		assertEquals("13812400002", contact.getText().toString());
		// The page opens read-only. The first commit_btn click below switches it to edit mode, and
		// the second one saves.
		assertFalse(nick.isEnabled());

		info.findViewById(R.id.commit_btn).performClick();
		nick.setText("小红花");
		contact.setText("010-12345678");
		info.findViewById(R.id.radioFemale).performClick();
		info.findViewById(R.id.ic_iv).performClick();
		// Tapping the avatar opens a chooser dialog. The dialog only appears after the idle, so
		// clickText can then find the album entry.
		shadowOf(Looper.getMainLooper()).idle();
		clickText("从相册中选取");
		Intent album = shadowOf(self).getNextStartedActivity();
		assertEquals(ImageLoaderActivity.class.getName(), album.getComponent().getClassName());
		// Request code 102 with a "data" string list is what the window expects back from
		// ImageLoaderActivity. It answers by starting the crop intent.
		shadowOf(self).receiveResult(album, 102, new Intent().putStringArrayListExtra("data", new ArrayList<String>(Arrays.asList("/sdcard/DCIM/b.jpg"))));
		Intent crop = shadowOf(self).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The cropped 150×150 bitmap returned under "data" becomes the new avatar. The server then
		// stores it under a path starting with "/upload/", as checked below.
		shadowOf(self).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		info.findViewById(R.id.commit_btn).performClick();
		// Saving runs asynchronously and ends with the success toast. Only after that toast are
		// the radios read-only again.
		waitFor(() -> self.getString(R.string.SelfInfoEditSuccess).equals(lastToast()));
		assertFalse("the saved profile is read-only", info.findViewById(R.id.radioMale).isEnabled());
		waitFor(() -> "小红花".equals(DBConfiguration.selfInfo.getNickName()));
		assertEquals("010-12345678", user.contactPhoneName);
		// The female radio is saved to the server as "2".
		assertEquals("2", user.sex);
		assertTrue(user.avatarUrl.startsWith("/upload/"));

		self.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Reopening the page shows that the saved values come back from selfInfo, not from views
		// left over from the previous edit.
		View again = open(self, R.id.selfPage_personalData_tv).getView();
		assertEquals("小红花", ((EditText) again.findViewById(R.id.nicknameInput_et)).getText().toString());
		assertEquals("010-12345678", ((EditText) again.findViewById(R.id.contactInput_et)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.radioFemale)).isChecked());
		// In edit mode the nickname becomes editable again. Gender stays locked because one is now
		// set.
		again.findViewById(R.id.commit_btn).performClick();
		assertTrue(again.findViewById(R.id.nicknameInput_et).isEnabled());
		assertFalse("a set gender stays", again.findViewById(R.id.radioMale).isEnabled());
	}

	@Test
	public void theLevelChangesOnceAfterTheFirstChoiceAndASecondChangeIsRefused() throws Exception {
		// The account is created directly on the server with the MD5 of the password and no
		// further settings. Login then stops at the level-choice screen, which openLevel expects.
		Accounts.User user = server().accounts.create("13812400003", MD5.GetMD5Code(SelfTestSupport.PASSWORD), "新手", "");
		View level = openLevel("13812400003");
		// Accepting the first offered choice in openLevel saves gradeId "3".
		assertEquals("3", user.gradeId);
		assertEquals("扬·羽", ((TextView) level.findViewById(R.id.personalLevelNick_tv)).getText().toString());

		// Turning the wheel to index 4 and confirming shows the new level name at once. It is
		// submitted only by the commit button, and the server then holds "5".
		pickLevel(level, 4, R.id.chooseSure_tv);
		level.findViewById(R.id.personalLevel_commit_btn).performClick();
		waitFor(() -> "修改成功".equals(lastToast()));
		assertEquals("5", user.gradeId);
		assertEquals("云·羽", ((TextView) level.findViewById(R.id.personalLevelNick_tv)).getText().toString());

		// A second change is refused without a server round trip. The toast is therefore read
		// immediately, with no waitFor, and gradeId stays "5".
		level.findViewById(R.id.personalLevel_commit_btn).performClick();
		assertEquals("你已修改过等级,现在不能更改!", lastToast());
		assertEquals("5", user.gradeId);
	}

	@Test
	public void aCancelledLevelPickIsNotSubmitted() throws Exception {
		Accounts.User user = server().accounts.create("13812400007", MD5.GetMD5Code(SelfTestSupport.PASSWORD), "新手", "");
		View level = openLevel("13812400007");
		// Cancelling the picker leaves the shown level unchanged. The following commit still
		// succeeds but keeps gradeId "3".
		pickLevel(level, 4, R.id.chooseCancel_tv);
		assertEquals("扬·羽", ((TextView) level.findViewById(R.id.personalLevelNick_tv)).getText().toString());
		level.findViewById(R.id.personalLevel_commit_btn).performClick();
		waitFor(() -> "修改成功".equals(lastToast()));
		assertEquals("3", user.gradeId);
	}

	/** Logs in from the start, takes the first level choice as offered and opens the level page. */
	private static View openLevel(String phone) throws Exception {
		// For an account without a level, loginFromStart returns the level-choice screen instead
		// of the home page. Its commit accepts the level as offered.
		Activity choose = AppTestSupport.loginFromStart(phone, SelfTestSupport.PASSWORD);
		choose.findViewById(R.id.personalLevel_commit_btn).performClick();
		Activity home = AppTestSupport.next(choose);
		home.findViewById(R.id.homePage_aboutSelf_block).performClick();
		SelfWindow self = (SelfWindow) AppTestSupport.next(home);
		// Waiting until selfInfo holds gradeId "3" makes the level page read the choice just
		// saved.
		waitFor(() -> "3".equals(DBConfiguration.selfInfo.getGradeId()));
		return open(self, R.id.selfPage_personalLevel_tv).getView();
	}

	/** Opens the level picker, turns its wheel to the index and closes it with the given button. */
	private static void pickLevel(View level, int index, int button) {
		level.findViewById(R.id.personalLevel_rlayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picker is a PopupWindow, so it is found through the application shadow rather than
		// the activity's views.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView wheel = (WheelView) popup.findViewById(R.id.personalLevel_wheelView);
		// The scroll offset is index times one wheel row's height, taken from the layout params of
		// child 1 of the wheel's first child. With rows 40 px high, index 4 scrolls to 160.
		wheel.scrollTo(0, index * ((ViewGroup) wheel.getChildAt(0)).getChildAt(1).getLayoutParams().height);
		popup.findViewById(button).performClick();
	}

	@Test
	public void theShareSettingsBindAndUnbindAPlatform() throws Exception {
		AppTestSupport.createUser("13812400004", SelfTestSupport.PASSWORD, "我");
		SelfWindow self = openSelf("13812400004");
		ListView platforms = (ListView) open(self, R.id.selfPage_shareSetting).getView().findViewById(R.id.sharePlatLv);
		// The list's rows are laid out only after the idle. Before it, getChildAt(0) would have
		// nothing to read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未绑定", status(platforms, 0));
		// Tapping an unbound platform authorizes it. Its status text then changes from "未绑定" to
		// the platform's name, and the second row stays unbound.
		platforms.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("授权完成", lastToast());
		assertEquals("新浪微博", status(platforms, 0));
		assertEquals("未绑定", status(platforms, 1));

		platforms.getChildAt(0).performClick();
		// Tapping a bound row opens a confirm dialog. button2 confirms the unbind and resets the
		// status.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未绑定", status(platforms, 0));
	}

	/**
	 * The status is read from the visible child row. The row index equals the adapter position
	 * only while the list is unscrolled.
	 */
	private static String status(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.platStatusTv)).getText().toString();
	}

	@Test
	public void aboutOpensTheAgreementAndCallsTheSupport() throws Exception {
		AppTestSupport.createUser("13812400005", SelfTestSupport.PASSWORD, "我");
		SelfWindow self = openSelf("13812400005");
		View about = open(self, R.id.selfPage_aboutApp_tv).getView();
		about.findViewById(R.id.aboutAppAgreement).performClick();
		assertEquals(UserAgreementWindow.class.getName(), shadowOf(self).getNextStartedActivity().getComponent().getClassName());
		// The customer-service number opens a dialog first. Only the tap on its call entry starts
		// the dial intent with a tel: URI.
		about.findViewById(R.id.CustomerServiceTel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickText(self.getString(R.string.SelfCustomServiceCall));
		assertEquals("tel:0000-00000000", shadowOf(self).getNextStartedActivity().getDataString());
	}

	@Test
	public void logOutClearsTheAutoLoginAndOpensTheLoginPage() throws Exception {
		AppTestSupport.createUser("13812400006", SelfTestSupport.PASSWORD, "我");
		SelfWindow self = openSelf("13812400006");
		// Login with auto-login sets PRELOGIN to true.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(self).getBoolean("PRELOGIN", false));
		self.findViewById(R.id.selfPage_logout).performClick();
		// Reading with a default of true means this only passes if logout explicitly stored false,
		// not if it merely removed the key.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(self).getBoolean("PRELOGIN", true));
		assertTrue(self.isFinishing());
		// The login page is started through the application, with FLAG_ACTIVITY_CLEAR_TASK. Back
		// from there cannot return to the finished pages.
		Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RegistrationOrLoginWindow.class.getName(), launcher.getComponent().getClassName());
		assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
