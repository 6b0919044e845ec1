/*
 * Covers topping up the balance with a bound card. rechargeWithBoundCard binds a debit card
 * through the bind-card test's helper and picks it in the chooser, which is opened for a result.
 * It then enters 100, fetches an SMS code and submits. The tests differ only in what the payment
 * server reports, and they read the outcome back from a fresh account screen and the recharge
 * records. Alice starts at 500.00, so an unpaid recharge leaves 500.00 and a paid one gives 500 +
 * 100 = 600.00.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoneyRechanrgeActivityTest extends ShopTestCase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Binds a debit card through BindBankCardAtivity2, picks it in ChooseCardActivity, enters 100 and asks for the SMS code. */
	private MoneyRechanrgeActivity rechargeWithBoundCard() throws Exception {
		BindBankCardAtivity2Test.bind("快捷支付-借记卡", "工商银行", "ICBC", "6222020000000001");

		final MoneyRechanrgeActivity activity = Robolectric.buildActivity(MoneyRechanrgeActivity.class).setup().get();
		// Asking for a code before a card and an amount are set must be refused with a toast.
		activity.findViewById(R.id.btn_receive_note).performClick();
		assertEquals("请完善以上信息", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.tv_bankid).performClick();
		// The chooser is opened for a result with status "xuan", since the card comes back as that
		// result.
		Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("xuan", choose.getStringExtra("status"));

		final ChooseCardActivity chooser = Robolectric.buildActivity(ChooseCardActivity.class, choose).setup().get();
		final ListView cards = (ListView) chooser.findViewById(R.id.bankcard_list);
		waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
		// Clicking the only card must finish the chooser with its result.
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		assertTrue(chooser.isFinishing());
		// Robolectric does not deliver the result itself, so the chooser's result code and intent
		// are handed to the recharge screen by hand.
		shadowOf(activity).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("6222020000000001", ((TextView) activity.findViewById(R.id.tv_bankid)).getText().toString());

		type(activity, R.id.et_rechargevalue, "100");
		activity.findViewById(R.id.tv_chongzhi).performClick();
		// Submitting before an SMS code was requested is refused.
		assertEquals("请先获取短信验证码", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btn_receive_note).performClick();
		// The code request shows a progress dialog, and its closing marks the reply as handled.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		type(activity, R.id.et_yazhengma, "123456");
		activity.findViewById(R.id.tv_chongzhi).performClick();
		return activity;
	}

	private static void assertBalance(final String text) throws Exception {
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		final TextView balance = (TextView) account.findViewById(R.id.tv_zhanghuyue);
		waitFor(() -> balance.getText().length() > 0);
		assertEquals(text, balance.getText().toString());
	}

	@Test
	public void unpaidRechargeLeavesBalance() throws Exception {
		loginAsAlice();
		final MoneyRechanrgeActivity activity = rechargeWithBoundCard();
		// Without setPaymentsPaid the unfinished-payment toast is expected and the screen stays
		// open.
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertBalance("余额：￥500.00");
	}

	@Test
	public void unreadablePaymentReplyEndsTheWait() throws Exception {
		loginAsAlice();
		final MoneyRechanrgeActivity activity = rechargeWithBoundCard();
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		// The next reply is made non-JSON, so resubmitting must end in the net_problem toast with
		// the dialog closed.
		replyWith("not json");
		activity.findViewById(R.id.tv_chongzhi).performClick();
		waitFor(() -> activity.getString(R.string.net_problem).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void paidRechargeCreditsBalanceAndAddsRecord() throws Exception {
		loginAsAlice();
		server.setPaymentsPaid(true);
		final MoneyRechanrgeActivity activity = rechargeWithBoundCard();
		waitFor(() -> activity.isFinishing());
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		assertBalance("余额：￥600.00");

		RechanrgeRecordActivity records = Robolectric.buildActivity(RechanrgeRecordActivity.class).setup().get();
		final ListView list = (ListView) records.findViewById(R.id.lv_my_rechanrge_record);
		waitFor(() -> list.getAdapter() != null);
		// One record besides the new one; row 1 holds this recharge of 100.00.
		assertEquals(2, list.getAdapter().getCount());
		TextView money = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.cmsn_time);
		assertEquals("100.00", money.getText().toString());
	}
}
