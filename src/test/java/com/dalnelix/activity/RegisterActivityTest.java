/*
 * Exercises the registration screen: checking an inviter's name, registering a new user and then
 * logging in with it, refusing a taken name, and flagging an unknown inviter. It also covers local
 * checks that stop a form before any reply is awaited. The activity field is set by open() at the
 * start of each test. The type, fill and authText helpers all act on that field, so open() must
 * run first.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends ShopTestCase {

	private RegisterActivity activity;

	private void open() {
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void fill(String name, String password, String confirm) {
		type(R.id.et_username, name);
		type(R.id.et_password, password);
		type(R.id.et_confirmpwd, confirm);
	}

	private String authText() {
		return ((TextView) activity.findViewById(R.id.tv_authText)).getText().toString();
	}

	@Test
	public void newUserInvitedByAliceRegistersAndCanLogIn() throws Exception {
		open();
		type(R.id.et_invite_peo_username, "alice");
		// The answer to the inviter check appears as text in tv_authText, not as a toast.
		activity.findViewById(R.id.btn_send_auth).performClick();
		waitFor(() -> "邀请人账号正确".equals(authText()));

		fill("carol", "c4rol", "c4rol");
		activity.findViewById(R.id.bt_register).performClick();
		// Success closes the screen, and the success toast is read only after that.
		waitFor(() -> activity.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// Logging in with the new name and password through LoginActivityTest.logIn shows the
		// account was stored.
		final LoginActivity login = LoginActivityTest.logIn("carol", "c4rol");
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void takenNameIsRefused() throws Exception {
		open();
		fill("bob", "x", "x");
		activity.findViewById(R.id.bt_register).performClick();
		// The name bob is already taken, so registration is refused and the screen stays open.
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void unknownInviterIsFlagged() throws Exception {
		open();
		type(R.id.et_invite_peo_username, "nobody");
		activity.findViewById(R.id.btn_send_auth).performClick();
		waitFor(() -> "邀请人账号不正确".equals(authText()));
		// An unknown inviter also clears the inviter field.
		assertEquals("", ((EditText) activity.findViewById(R.id.et_invite_peo_username)).getText().toString());
	}

	@Test
	public void formIsRefusedBeforeAskingTheServer() {
		open();
		fill("erin", "one", "two");
		activity.findViewById(R.id.bt_register).performClick();
		// Mismatched passwords are caught at once, so the toast is asserted without waiting.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

		// 填了邀请人却没有验证
		fill("erin", "one", "one");
		type(R.id.et_invite_peo_username, "alice");
		// An inviter that was typed but not checked through send-auth blocks registration with a
		// request to check again.
		activity.findViewById(R.id.bt_register).performClick();
		assertEquals("请重新发送验证", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
