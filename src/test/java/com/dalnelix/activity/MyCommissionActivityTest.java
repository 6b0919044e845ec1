/*
 * Tests the commission screen for alice: the bonus and balance amounts, the commission detail
 * rows, the downline tab and the transfer of bonus into balance. open builds a screen and, through
 * shows, waits until both amounts read as given. transfer confirms the alert, takes the progress
 * dialog that follows, and waits for the expected toast. A first transfer moves 20.50 onto 500.00,
 * giving 520.50, and a second finds nothing left to move.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyCommissionActivityTest extends ShopTestCase {

	private static String text(ListView list, int position, int id) {
		// A fresh row view is built through the adapter, so rows off screen can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Opens the screen and waits until bonus and balance have arrived. */
	private static MyCommissionActivity open(String bonus, String balance) throws Exception {
		MyCommissionActivity activity = Robolectric.buildActivity(MyCommissionActivity.class).setup().get();
		shows(activity, bonus, balance);
		return activity;
	}

	private static void shows(final MyCommissionActivity activity, final String bonus, final String balance)
			throws Exception {
		waitFor(() -> bonus.equals(((TextView) activity.findViewById(R.id.tv_bonus)).getText().toString())
				&& balance.equals(((TextView) activity.findViewById(R.id.tv_balance)).getText().toString()));
	}

	@Test
	public void showsBonusBalanceDetailsAndDownline() throws Exception {
		loginAsAlice();
		final MyCommissionActivity activity = open("￥20.50", "￥500.00");
		final ListView details = (ListView) activity.findViewById(R.id.lv_cmn_details);
		waitFor(() -> details.getAdapter() != null);
		assertEquals(2, details.getAdapter().getCount());
		assertEquals("+12.50", text(details, 0, R.id.tv_add_cmsn));
		assertEquals("202404200002", text(details, 1, R.id.cmsn_order_id));
		// The list's progress dialog must close before the downline tab is opened.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		activity.findViewById(R.id.tv_nextleavel_user).performClick();
		// The user-count view may not exist until the downline layout is shown, hence the null
		// check.
		waitFor(() -> activity.findViewById(R.id.tv_user_sum) != null && "总团队用户数量：1".equals(
				((TextView) activity.findViewById(R.id.tv_user_sum)).getText().toString()));
		ListView users = (ListView) activity.findViewById(R.id.lv_my_nextleavel_user);
		assertEquals(1, users.getAdapter().getCount());
		assertEquals("bob", text(users, 0, R.id.cmsn_order_id));
	}

	private static void transfer(MyCommissionActivity activity, final String toast) throws Exception {
		activity.findViewById(R.id.bt_zhuanzhang).performClick();
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否立即将佣金余额转入到账号余额?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After confirming, the next dialog shown is the progress one, so waiting until the latest
		// differs from the confirm dialog gets hold of it.
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
	}

	@Test
	public void transferMovesBonusIntoBalanceOnce() throws Exception {
		loginAsAlice();
		MyCommissionActivity activity = open("￥20.50", "￥500.00");
		transfer(activity, "转入帐户余额成功");
		shows(activity, "￥0.00", "￥520.50");
		// A newly opened screen must show the stored amounts, and a second transfer is then
		// refused because no bonus is left.
		transfer(open("￥0.00", "￥520.50"), "没有可转入的佣金");
	}
}
