/*
 * Tests the change-password screen as alice. The right old password changes it, and the new
 * password then logs in. An empty field, mismatched new passwords and a wrong old password are
 * each refused. The fill helper types all three fields and taps OK, so each call is one
 * submission.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UpdatePwdActivityTest extends ShopTestCase {

	private static void fill(UpdatePwdActivity a, String old, String pwd, String again) {
		((EditText) a.findViewById(R.id.et_old_pwd)).setText(old);
		((EditText) a.findViewById(R.id.et_new_pwd)).setText(pwd);
		((EditText) a.findViewById(R.id.et_new_pwd_again)).setText(again);
		a.findViewById(R.id.tv_ok).performClick();
	}

	@Test
	public void rightOldPasswordChangesItAndNewOneLogsIn() throws Exception {
		loginAsAlice();
		final UpdatePwdActivity activity = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
		fill(activity, "123456", "abc789", "abc789");
		// showedToast matches any toast shown so far, not only the latest one.
		waitFor(() -> ShadowToast.showedToast("修改密码成功"));
		assertTrue(activity.isFinishing());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen is prefilled with alice's name, so only the new password is typed.
		assertEquals("alice", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc789");
		login.findViewById(R.id.bt_login).performClick();
		// A successful login is seen as a started activity, which must be MainActivity.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void wrongOldPasswordAndBadInputAreRefused() throws Exception {
		loginAsAlice();
		final UpdatePwdActivity activity = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
		fill(activity, "", "abc789", "abc789");
		// An empty old password is refused at once.
		assertEquals("选项不能为空", ShadowToast.getTextOfLatestToast());
		fill(activity, "123456", "abc789", "abc000");
		// Mismatched new passwords are refused at once, even though the old password here is
		// correct.
		assertEquals("二次新密码不一致", ShadowToast.getTextOfLatestToast());

		fill(activity, "000000", "abc789", "abc789");
		// Only this refusal needs a wait, since the first two appear immediately.
		waitFor(() -> "原用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}
}
