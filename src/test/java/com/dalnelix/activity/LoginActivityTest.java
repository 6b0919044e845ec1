/*
 * Drives the login screen under Robolectric: logIn fills both fields and clicks the button, and
 * each test then checks what the screen left behind. It looks at the "user" shared preferences,
 * the latest toast and the next started activity. A good login must store the id, name and
 * discount with no copy of the password, and a refused one must store nothing and start nothing.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ShopTestCase {

	/** 打开登录页,输入用户名和密码后点登录 */
	static LoginActivity logIn(String name, String password) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are filled.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_username)).setText(name);
		((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
		activity.findViewById(R.id.bt_login).performClick();
		return activity;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	@Test
	public void seededUserLogsInAndReturnsHome() throws Exception {
		final LoginActivity activity = logIn("alice", "123456");
		// The assertions run only once the activity has begun finishing, which marks the login
		// reply as handled.
		waitFor(() -> activity.isFinishing());

		assertEquals("1", prefs().getString("userid", null));
		assertEquals("alice", prefs().getString("username", null));
		assertEquals("50", prefs().getString("discount", null));
		// Every stored value is searched, so the password may sit under no key at all.
		assertFalse("no password kept", prefs().getAll().containsValue("123456"));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldAndWrongPasswordAreRefused() throws Exception {
		// A blank password is refused at once, so the toast is read without waiting.
		logIn("alice", " ");
		assertEquals("选项不能为空", ShadowToast.getTextOfLatestToast());

		final LoginActivity activity = logIn("alice", "wrong");
		waitFor(() -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(activity.isFinishing());
		assertNull(prefs().getString("userid", null));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
