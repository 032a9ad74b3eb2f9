/*
 * Robolectric tests of the start-up flow, run from the launcher against the test server reached
 * through server(): registration, login, password reset, the agreement page, completing the
 * profile and choosing a level, and the home page tiles. The register, reset and login pages are
 * fragments of one launcher activity, and the helpers fetch a fragment's view by its container id.
 * Each click idles the main looper so that posted work and toasts happen before the next check.
 * Verification codes are read back from the server for the phone and purpose requested. Results
 * are judged from the last toast, from the activity started next, and from the server's account
 * objects.
 */
package com.weldeRo.startup;

import static com.weldeRo.AppTestSupport.clickText;
import static com.weldeRo.AppTestSupport.lastToast;
import static com.weldeRo.AppTestSupport.server;
import static com.weldeRo.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;
import com.weldeRo.Libtoolbox.WheelView;
import com.weldeRo.aboutSelf.SelfWindow;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.contactBook.ContactBookWindow;
import com.weldeRo.home.HomePageWindow;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.record.RecordWindow;
import com.weldeRo.team.TeamWindow;
import com.weldeRo.toolBox.imageloader.ImageLoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import standin.Accounts;

/** The account jobs of the start-up pages, from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** The view of one of the three start-up pages (they share ids). */
	private static View page(Activity start, int fragmentId) {
		// Throws a NullPointerException if no fragment sits in that container.
		return ((FragmentActivity) start).getSupportFragmentManager().findFragmentById(fragmentId).getView();
	}

	private static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/**
	 * Idling runs the click's posted work, such as fragment switches and local-check toasts, so
	 * the caller can assert right away.
	 */
	private static void click(View page, int id) {
		page.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the register or reset page and asks for a code, then waits for the server's answer. */
	private static void askCode(View page, String phoneNo) throws Exception {
		// Both register and reset pages use the registration_ ids for the phone field and the code
		// button.
		type(page, R.id.registration_accountPut_et, phoneNo);
		click(page, R.id.registeration_timeBtn);
		// Waiting for the success toast ensures the server has issued a code before codeFor reads
		// it.
		waitFor(() -> "验证码获取成功".equals(lastToast()));
	}

	/**
	 * The code, password and repeat fields are typed in that order. Empty strings are typed too,
	 * which is how the refusal table blanks a field.
	 */
	private static void fill(View page, String code, String pwd, String repeat) {
		type(page, R.id.registration_verifivationCodeInput_et, code);
		type(page, R.id.registration_pwdInput_et, pwd);
		type(page, R.id.registration_pwdRepeat_et, repeat);
	}

	@Test
	public void registerThenTheAppLogsInAndAsksForTheProfile() throws Exception {
		Activity start = AppTestSupport.launch();
		click(page(start, R.id.fragment_login), R.id.login_newUser_btn);
		View register = page(start, R.id.fragment_registration);
		assertTrue(register.isShown());
		askCode(register, "13900000001");
		// The code is looked up for the "user/register" purpose, the one the register page asked
		// for.
		fill(register, server().accounts.codeFor("13900000001", "user/register"), "pass123", "pass123");
		click(register, R.id.registrationBtn);
		waitFor(() -> "注册成功".equals(lastToast()));
		Activity next = AppTestSupport.next(start);
		assertEquals(UserInfoWindow.class, next.getClass());
		// After registering, the profile page opens with the contact field prefilled with the
		// phone number.
		assertEquals("13900000001", ((EditText) next.findViewById(R.id.contactInput_et)).getText().toString());
		assertNotNull(server().accounts.byPhone("13900000001"));
	}

	@Test
	public void registrationRefusesWhatItsChecksAndTheServerRefuse() throws Exception {
		AppTestSupport.createUser("13900000002", "pass123", "李四");
		Activity start = AppTestSupport.launch();
		click(page(start, R.id.fragment_login), R.id.login_newUser_btn);
		View register = page(start, R.id.fragment_registration);
		// With no phone typed, the code button refuses locally, so the toast is asserted without
		// waiting.
		click(register, R.id.registeration_timeBtn);
		assertEquals(start.getString(R.string.valificationCode_noPhoneWarning), lastToast());
		// Five digits is not a valid phone number, so this is also refused before any request.
		type(register, R.id.registration_accountPut_et, "12345");
		click(register, R.id.registeration_timeBtn);
		assertEquals(start.getString(R.string.invalidTelNum), lastToast());

		askCode(register, "13900000003");
		String code = server().accounts.codeFor("13900000003", "user/register");
		// Each row holds the code, password, repeat and expected toast: empty code, mismatched
		// repeat, a password too short, and a code that cannot match. The last row uses "111111"
		// when the real code is "000000", and "000000" otherwise.
		String[][] refused = {
				{"", "pass123", "pass123", start.getString(R.string.loginWarning_valiCodenull)},
				{code, "pass123", "pass124", start.getString(R.string.loginWarning_pwderror)},
				{code, "pass1", "pass1", start.getString(R.string.warning_sizeTooShort)},
				{"000000".equals(code) ? "111111" : "000000", "pass123", "pass123", "验证码错误或过期"}};
		for (String[] r : refused) {
			fill(register, r[0], r[1], r[2]);
			click(register, R.id.registrationBtn);
			// The last row's refusal comes from the server, so each row waits for its toast rather
			// than asserting at once.
			waitFor(() -> r[3].equals(lastToast()));
		}
		fill(register, code, "pass123", "pass123");
		((CheckBox) register.findViewById(R.id.registration_agreement_cb)).setChecked(false);
		click(register, R.id.registrationBtn);
		assertEquals(start.getString(R.string.warning_agreeWith), lastToast());

		// This phone was registered by createUser at the start of the test, so the server answers
		// that the user exists.
		askCode(register, "13900000002");
		fill(register, server().accounts.codeFor("13900000002", "user/register"), "pass123", "pass123");
		((CheckBox) register.findViewById(R.id.registration_agreement_cb)).setChecked(true);
		click(register, R.id.registrationBtn);
		waitFor(() -> "用户已存在".equals(lastToast()));
	}

	@Test
	public void theLoginGoesWhereTheServersLoginFlagSays() throws Exception {
		// The first account has no nickname. The second has a nickname but an empty fourth field.
		// The third is a complete user. Passwords are stored as the MD5 of the plain text.
		server().accounts.create("13900000011", com.weldeRo.Libtoolbox.MD5.GetMD5Code("pass123"), "", "");
		server().accounts.create("13900000012", com.weldeRo.Libtoolbox.MD5.GetMD5Code("pass123"), "王五", "");
		AppTestSupport.createUser("13900000013", "pass123", "赵六");
		assertEquals(UserInfoWindow.class, AppTestSupport.loginFromStart("13900000011", "pass123").getClass());
		assertEquals(PersonalLevelWindow.class, AppTestSupport.loginFromStart("13900000012", "pass123").getClass());
		assertEquals(HomePageWindow.class, AppTestSupport.loginFromStart("13900000013", "pass123").getClass());
		// After the complete user's login, the static login flag holds "2".
		assertEquals("2", DBConfiguration.loginFlag);
	}

	@Test
	public void theLoginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		AppTestSupport.createUser("13900000021", "pass123", "钱七");
		Activity start = AppTestSupport.launch();
		View login = page(start, R.id.fragment_login);
		type(login, R.id.login_accountPut_et, "");
		click(login, R.id.login_btn);
		// An empty phone or an empty password is refused locally with its own toast.
		assertEquals("请填写手机号码", lastToast());
		type(login, R.id.login_accountPut_et, "13900000021");
		type(login, R.id.login_pwdPut_et, "");
		click(login, R.id.login_btn);
		assertEquals("请填写密码", lastToast());
		type(login, R.id.login_pwdPut_et, "wrong12");
		click(login, R.id.login_btn);
		waitFor(() -> "用户不存在或密码错误".equals(lastToast()));
		// After the server refuses the login, the login button is enabled again for another try.
		assertTrue(login.findViewById(R.id.login_btn).isEnabled());
	}

	@Test
	public void withoutAPushIdEachAttemptGoesOnAfterTheWait() throws Exception {
		AppTestSupport.createUser("13900000031", "pass123", "孙八");
		Activity start = AppTestSupport.launch();
		String clientId = DBConfiguration.PUSH_CLIENT_ID;
		// PUSH_CLIENT_ID is static and shared by later tests, so the old value is saved here and
		// restored in finally.
		DBConfiguration.PUSH_CLIENT_ID = null;
		try {
			View login = page(start, R.id.fragment_login);
			type(login, R.id.login_accountPut_et, "13900000031");
			type(login, R.id.login_pwdPut_et, "wrong12");
			click(login, R.id.login_btn);
			// Advancing the main looper clock 30 seconds lets the wait for a push id run out, so
			// the attempt goes ahead without one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			waitFor(() -> "用户不存在或密码错误".equals(lastToast()));
			type(login, R.id.login_pwdPut_et, "pass123");
			click(login, R.id.login_btn);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			// The second, correct attempt also proceeds without a push id and reaches the home
			// page.
			assertEquals(HomePageWindow.class, AppTestSupport.next(start).getClass());
		} finally {
			DBConfiguration.PUSH_CLIENT_ID = clientId;
		}
	}

	@Test
	public void theNextStartLogsInWithTheSavedAccount() throws Exception {
		AppTestSupport.createUser("13900000041", "pass123", "周九");
		AppTestSupport.loginFromStart("13900000041", "pass123");
		Activity second = AppTestSupport.launch();
		// The second launch goes to the home page by itself, using the account saved by the
		// earlier login.
		assertEquals(HomePageWindow.class, AppTestSupport.next(second).getClass());
	}

	@Test
	public void resetThePasswordThenLogInWithTheNewOne() throws Exception {
		AppTestSupport.createUser("13900000051", "old1234", "吴十");
		Activity start = AppTestSupport.launch();
		click(page(start, R.id.fragment_login), R.id.login_retrievePwd_btn);
		View reset = page(start, R.id.fragment_retrievePwd);
		askCode(reset, "13900000051");
		// Reset codes are issued for the "user/reset" purpose, separate from registration codes.
		fill(reset, server().accounts.codeFor("13900000051", "user/reset"), "new1234", "new1234");
		click(reset, R.id.retrieveBtn);
		waitFor(() -> "重置成功".equals(lastToast()));
		// After a successful reset the launcher switches back to the login fragment.
		waitFor(() -> page(start, R.id.fragment_login).isShown());
		assertEquals(HomePageWindow.class, AppTestSupport.loginFromStart("13900000051", "new1234").getClass());
	}

	@Test
	public void theAgreementOpensFromTheRegisterPage() throws Exception {
		Activity start = AppTestSupport.launch();
		click(page(start, R.id.fragment_login), R.id.login_newUser_btn);
		click(page(start, R.id.fragment_registration), R.id.registration_agreenmentLink_tv);
		Activity agreement = AppTestSupport.next(start);
		assertEquals(UserAgreementWindow.class, agreement.getClass());
		assertTrue(AppTestSupport.screenText(agreement).contains("用户协议"));
		// The URL is trimmed before comparing, so surrounding whitespace in the loaded value does
		// not fail the check.
		assertEquals("file:///android_asset/userAgreement.html",
				shadowOf((android.webkit.WebView) agreement.findViewById(R.id.userAgreeWV)).getLastLoadedUrl().trim());
	}

	@Test
	public void completeTheProfileWithAnAlbumAvatarThenChooseTheLevel() throws Exception {
		// An account with no nickname makes the login land on the profile page.
		Accounts.User user = server().accounts.create("13900000061", com.weldeRo.Libtoolbox.MD5.GetMD5Code("pass123"), "", "");
		Activity info = AppTestSupport.loginFromStart("13900000061", "pass123");
		info.findViewById(R.id.commit_btn).performClick();
		// Committing an empty profile is refused at once with the invalidUserInfo toast.
		assertEquals(info.getString(R.string.invalidUserInfo), lastToast());

		((EditText) info.findViewById(R.id.nicknameInput_et)).setText("小明");
		// Female is expected to be stored as sex "2".
		info.findViewById(R.id.radioFemale).performClick();
		info.findViewById(R.id.ic_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickText("从相册中选取");
		Intent picker = shadowOf(info).getNextStartedActivity();
		assertEquals(ImageLoaderActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<String>();
		paths.add("/sdcard/DCIM/a.jpg");
		// The picker's answer is faked with request code 102 and a "data" list of image paths,
		// which leads the page to start a crop intent.
		shadowOf(info).receiveResult(picker, 102, new Intent().putStringArrayListExtra("data", paths));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 150x150 bitmap under "data", which becomes the avatar uploaded
		// on commit.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		info.findViewById(R.id.commit_btn).performClick();
		Activity level = AppTestSupport.next(info);
		assertEquals(PersonalLevelWindow.class, level.getClass());
		assertEquals("小明", user.nickName);
		assertEquals("2", user.sex);
		// The uploaded avatar is stored under the server's /upload/ path.
		assertTrue(user.avatarUrl.startsWith("/upload/"));

		level.findViewById(R.id.personalLevel_rlayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView wheel = (WheelView) popup.findViewById(R.id.personalLevel_wheelView);
		// The item height is taken from the second child of the wheel's first child. Scrolling by
		// four of those heights is expected to select the level saved as gradeId "5".
		wheel.scrollTo(0, 4 * ((ViewGroup) wheel.getChildAt(0)).getChildAt(1).getLayoutParams().height);
		popup.findViewById(R.id.chooseSure_tv).performClick();
		level.findViewById(R.id.personalLevel_commit_btn).performClick();
		assertEquals(HomePageWindow.class, AppTestSupport.next(level).getClass());
		assertEquals("5", user.gradeId);
		// With nickname and level now set, a fresh login goes straight to the home page.
		assertEquals(HomePageWindow.class, AppTestSupport.loginFromStart("13900000061", "pass123").getClass());
	}

	@Test
	public void theHomePageLoadsTheProfileOpensItsTilesAndAsksBeforeQuitting() throws Exception {
		AppTestSupport.createUser("13900000071", "pass123", "郑一");
		Activity home = AppTestSupport.loginFromStart("13900000071", "pass123");
		// The home page loads the profile into DBConfiguration.selfInfo asynchronously.
		waitFor(() -> "郑一".equals(DBConfiguration.selfInfo.getNickName()));
		Object[][] tiles = {{R.id.homePage_aboutWar_block, PlayerKillerWindow.class},
				{R.id.homePage_activity_block, ContactBookWindow.class},
				{R.id.homePage_venuesBooking_block, RecordWindow.class},
				{R.id.homePage_team, TeamWindow.class},
				{R.id.homePage_aboutSelf_block, SelfWindow.class}};
		for (Object[] tile : tiles) {
			home.findViewById((Integer) tile[0]).performClick();
			// getNextStartedActivity consumes each intent, so every tile is checked against the
			// activity its own click started.
			assertEquals(((Class<?>) tile[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// Back on the home page opens a confirmation dialog. Choosing cancel must leave the
		// activity running.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		clickText("取消");
		assertTrue(!home.isFinishing());
	}
}
