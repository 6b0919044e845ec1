/*
 * Checks the account screen for a logged-in user: the balance fetched from the server, the fixed
 * version and user name, the screen each menu entry opens, and that logout clears the stored user
 * and closes the open screens.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MyAccountActivityTest extends ShopTestCase {

	@Test
	public void showsBalanceFromServerAndMenuOpensScreens() throws Exception {
		loginAsAlice();
		MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		final TextView balance = (TextView) activity.findViewById(R.id.tv_zhanghuyue);
		waitFor(() -> "余额：￥500.00".equals(balance.getText().toString()));
		assertEquals("V1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("用户名：alice", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());

		// ids and screens are parallel arrays, so each click must start the class at the same
		// index.
		int[] ids = { R.id.tv_pwd_manage, R.id.tv_moneyrecharge, R.id.tv_mycommission, R.id.tv_minesave,
				R.id.tv_shipping_address, R.id.tv_bankcard_list, R.id.tv_update_new };
		Class<?>[] screens = { UpdatePwdActivity.class, MoneyRechanrgeActivity.class, MyCommissionActivity.class,
				OrderAllActivity.class, CeHuaActivity.class, ChooseCardActivity.class, AboutUsActivity.class };
		ShadowActivity shadow = shadowOf(activity);
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			Intent started = shadow.getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// The card list opens ChooseCardActivity in view mode, "kan", unlike the recharge
			// flow's "xuan".
			if (ids[i] == R.id.tv_bankcard_list) {
				assertEquals("kan", started.getStringExtra("status"));
			}
		}
	}

	@Test
	public void logoutClearsPrefsAndOpensLogin() throws Exception {
		loginAsAlice();
		// A home screen is built first so that logout can be seen finishing it along with the
		// account screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();

		activity.findViewById(R.id.tv_ok).performClick();

		// Logout must leave the "user" preferences empty, not merely without an id.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
				.getAll().isEmpty());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(main.isFinishing());
	}
}
