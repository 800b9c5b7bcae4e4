/*
 * Drives the account screens end to end. Each test resets the app's statics and starts a fresh
 * cloud server, builds activities with Robolectric, types into fields, clicks, and follows the
 * intents each screen starts. Input checks done on the device are asserted right after a click.
 * Answers from the server arrive asynchronously and are awaited with CloudPlayer.idleUntil, which
 * fails after five seconds. The small helpers open screens, read the shared tip line, and wait for
 * a started activity or a given tip.
 */
package io.xlink.leedarson.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.xlink.leedarson.CloudPlayer;
import io.xlink.leedarson.Constant;
import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.http.HttpManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;

import java.util.Map;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 and 2 from the launcher: registering, signing in, the sign-in and registration error
 * paths, forgot password, password and nickname changes, logging out; the cloud stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		// Runs before the server starts, so keys, login flags and manager singletons left by an
		// earlier test cannot leak in.
		GatewayPlayer.reset();
		CloudPlayer.start();
	}

	@After
	public void tearDown() {
		CloudPlayer.stop();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume; a null intent is allowed.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity that from started last, opened as the app opens it. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// This consumes the recorded intent, so a second call sees the next one, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	static void waitForStart(final Activity from) {
		// Peeks without consuming, so next() can still read the same intent afterwards.
		CloudPlayer.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Running the looper lets posted work finish, but not HTTP answers; those need idleUntil.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		GatewayPlayer.idle();
	}

	static String tip(Activity a) {
		// The register and forgot-password screens use the same login_tips id, so this reads their
		// tip line too.
		return ((TextView) a.findViewById(R.id.login_tips)).getText().toString();
	}

	static void waitForTip(final Activity a, final int res) {
		CloudPlayer.idleUntil(() -> a.getString(res).equals(tip(a)));
	}

	@Test
	public void newUserRegistersThenSignsInAndWithNoHomeGetsTheWizard() {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.add_user_btn);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.register_edit_email, "ann@home.example");
		type(register, R.id.register_edit_user, "Ann");
		type(register, R.id.register_edit_password, "secret1");
		click(register, R.id.register_btn);
		// The registration answer comes from the server, so the next screen starts only once
		// idleUntil sees it.
		waitForStart(register);
		RegisterSucceed succeed = next(register, RegisterSucceed.class);
		assertTrue(register.isFinishing());

		click(succeed, R.id.register_succeed_btn);
		final LoginActivity login2 = next(succeed, LoginActivity.class);
		// The sign-in screen opened after registering comes with the new email already filled in.
		assertEquals("ann@home.example", ((TextView) login2.findViewById(R.id.edit_user)).getText().toString());
		type(login2, R.id.edit_password, "secret1");
		assertTrue(login2.findViewById(R.id.login_btn).isClickable());
		click(login2, R.id.login_btn);
		waitForStart(login2);

		// A new account has no home, so sign-in leads to the wizard.
		assertEquals(GuideActivity.class.getName(), shadowOf(login2).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MyApp.getApp().getAppid() > 0);
		assertEquals(MyApp.getApp().getAppid(), SharedPreferencesUtil.queryIntValue("appid"));
		// The nickname comes with the user info, whose answer may arrive after the wizard opened.
		CloudPlayer.idleUntil(() -> "Ann".equals(SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME)));
		assertEquals("secret1", SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));
	}

	@Test
	public void signInAndRegistrationMistakesTakeTheCodesErrorPaths() {
		CloudPlayer.createUser("bob@home.example", "secret1");
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.edit_user, "bob@home.example");
		assertFalse("an empty password leaves sign-in off", login.findViewById(R.id.login_btn).isClickable());
		type(login, R.id.edit_password, "wrong99");
		click(login, R.id.login_btn);
		waitForTip(login, R.string.user_pw_error);
		// The wrong password stays typed, and an unknown email gives a different tip than a known
		// one with a bad password.
		type(login, R.id.edit_user, "nobody@home.example");
		click(login, R.id.login_btn);
		waitForTip(login, R.string.account_no_re);
		assertNull(shadowOf(login).getNextStartedActivity());
		// Failed sign-ins leave no app id set.
		assertEquals(0, MyApp.getApp().getAppid());

		click(login, R.id.add_user_btn);
		RegisterActivity register = next(login, RegisterActivity.class);
		click(register, R.id.register_btn);
		// Empty fields are rejected on the device, so the tip is there without waiting.
		assertEquals(register.getString(R.string.enter_mail), tip(register));
		type(register, R.id.register_edit_email, "bob@home.example");
		type(register, R.id.register_edit_user, "Bob");
		// A three-letter password is refused locally, before anything is sent.
		type(register, R.id.register_edit_password, "abc");
		click(register, R.id.register_btn);
		assertEquals(register.getString(R.string.password_warn), tip(register));
		type(register, R.id.register_edit_password, "secret2");
		click(register, R.id.register_btn);
		// Only the server knows the email is taken, hence the wait.
		waitForTip(register, R.string.email_unuse);
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordReachesTheServer() {
		CloudPlayer.createUser("cid@home.example", "secret1");
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.forget_password);
		final ForgetAuthActivity forget = next(login, ForgetAuthActivity.class);
		click(forget, R.id.forget_auth_send);
		// An empty email is caught on the device, while an unknown one needs the server's answer.
		assertEquals(forget.getString(R.string.enter_register_email), tip(forget));
		type(forget, R.id.edit_email, "nobody@home.example");
		click(forget, R.id.forget_auth_send);
		waitForTip(forget, R.string.no_register);

		type(forget, R.id.edit_email, "cid@home.example");
		click(forget, R.id.forget_auth_send);
		// A known email switches to the confirmation view, which shows the address.
		CloudPlayer.idleUntil(() -> forget.findViewById(R.id.forget_auth_tips).getVisibility() == View.VISIBLE);
		assertEquals("cid@home.example", ((TextView) forget.findViewById(R.id.text_email)).getText().toString());
		click(forget, R.id.forget_btn);
		assertTrue(forget.isFinishing());
	}

	/** A registered user signed in as LoginActivity leaves it: MyApp's keys, the stored name and password. */
	static void signedIn(String email, String password, String nick) {
		// Signs in without the sign-in screen and stores what LoginActivity would keep, so later
		// screens find an account.
		CloudPlayer.createUser(email, password);
		CloudPlayer.signIn(email, password);
		SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME, email);
		SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, password);
		SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME, nick);
	}

	static CommonActivity accountPage(boolean password) {
		// A bare activity serves only as the source for initIntent. EXTRA_DATA true gives the
		// password form, and false gives the nickname form on the same fields.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		return open(CommonActivity.class, CommonActivity.initIntent(from, CommonActivity.CHANGE_PASSWORD)
				.putExtra(Constant.EXTRA_DATA, password));
	}

	@Test
	public void passwordChangeIsKeptAndSignsOut() {
		signedIn("dee@home.example", "secret1", "dee");
		final CommonActivity page = accountPage(true);
		type(page, R.id.change_password_old, "secret1");
		type(page, R.id.change_password_new1, "secret2");
		type(page, R.id.change_password_new2, "secret3");
		click(page, R.id.add_device_btn);
		// Mismatched new passwords are refused on the device with a toast.
		assertEquals(page.getString(R.string.comform_pw), ShadowToast.getTextOfLatestToast());
		type(page, R.id.change_password_new2, "secret2");
		type(page, R.id.change_password_old, "wrong99");
		click(page, R.id.add_device_btn);
		// A wrong old password is refused by the server, so its toast comes later.
		CloudPlayer.idleUntil(() -> page.getString(R.string.old_pw_err).equals(ShadowToast.getTextOfLatestToast()));

		type(page, R.id.change_password_old, "secret1");
		click(page, R.id.add_device_btn);
		waitForStart(page);
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
		// After the change the user is signed out, and the new password works against the server.
		assertEquals(0, MyApp.getApp().getAppid());
		assertTrue(CloudPlayer.signIn("dee@home.example", "secret2") > 0);
	}

	@Test
	public void nicknameChangeIsKept() {
		signedIn("eve@home.example", "secret1", "eve");
		final CommonActivity page = accountPage(false);
		// In nickname mode the first password field holds the nickname, and the other fields are
		// hidden.
		EditText name = (EditText) page.findViewById(R.id.change_password_old);
		assertEquals("eve", name.getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.change_password_new1).getVisibility());
		// Whitespace alone counts as empty.
		type(page, R.id.change_password_old, "  ");
		click(page, R.id.add_device_btn);
		assertEquals(page.getString(R.string.nickname_isnull), ShadowToast.getTextOfLatestToast());

		type(page, R.id.change_password_old, "Evie");
		click(page, R.id.add_device_btn);
		CloudPlayer.idleUntil(() -> page.isFinishing());
		assertEquals("Evie", SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME));
		assertEquals("Evie", MyApp.getApp().getUid());
		// Reads the nickname back from the server directly, so the check does not rest on what the
		// app stored.
		final String[] onServer = { null };
		HttpManage.getInstance().getUserInfo(MyApp.getApp().getAppid(), new HttpManage.ResultCallback<Map<String, String>>() {
			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				onServer[0] = "error " + error.getCode();
			}

			@Override
			public void onSuccess(int code, Map<String, String> response) {
				onServer[0] = response.get("nickname");
			}
		});
		CloudPlayer.idleUntil(() -> onServer[0] != null);
		assertEquals("Evie", onServer[0]);
	}

	@Test
	public void loggingOutReturnsToLoginActivity() {
		signedIn("fin@home.example", "secret1", "fin");
		AccountManageActivity account = open(AccountManageActivity.class, null);
		click(account, R.id.account_logout_btn);
		Intent intent = shadowOf(account).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(account.isFinishing());
		assertEquals(0, MyApp.getApp().getAppid());
		LoginActivity login = open(LoginActivity.class, intent);
		// Reopened with the intent that logout used, the sign-in screen does not forward on its
		// own and keeps the email.
		assertNull("signed out, the launcher stays on sign-in", shadowOf(login).getNextStartedActivity());
		assertEquals("fin@home.example", ((TextView) login.findViewById(R.id.edit_user)).getText().toString());
	}
}
