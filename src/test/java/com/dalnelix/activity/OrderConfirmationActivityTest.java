/*
 * Drives the order confirmation screen in Robolectric, from an opened goods item through address,
 * consignee and pay-way choice to balance or card payment. Each test checks the toasts, the screen
 * that follows and the status of the newest order. Every test starts logged in as alice through
 * the @Before method and uses the order steps inherited from OrderSteps. Screens started by the
 * confirmation screen are rebuilt from the intents it recorded, and their results are fed back
 * with receiveResult, so each hop runs in the order a user's taps would. The two card tests differ
 * only in whether server.setPaymentsPaid(true) runs first.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelix.ddbaopin.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderConfirmationActivityTest extends OrderSteps {

	@Before
	public void login() {
		// Runs before each test, so every screen in this class is driven as alice.
		loginAsAlice();
	}

	private static void waitForToast(final String text) throws Exception {
		// Only the latest toast is compared, so a matching toast that was followed by another one
		// does not end the wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the orders screen (as the payment starts it) and returns the status shown on its newest row. */
	private static String newestOrderStatus(Intent started) throws Exception {
		// Reuses the intent the confirmation screen started, so the orders screen gets the same
		// extras it would get in the app.
		OrderAllActivity orders = Robolectric.buildActivity(OrderAllActivity.class, started).setup().get();
		final ListView list = (ListView) orders.findViewById(R.id.order_list);
		// The wait ends only at exactly two rows, and child 0 is read as the newest order.
		waitFor(() -> list.getChildCount() == 2);
		return ((TextView) list.getChildAt(0).findViewById(R.id.dingdan_zhuangtai)).getText().toString();
	}

	@Test
	public void balancePaymentPaysTheOrderAndLowersTheBalance() throws Exception {
		// Binding a card first makes the pay-way dialog available; without a card, the pay field
		// leads to the bind screen instead, as confirmRefusesMissingProvinceAndPayWay shows.
		bindCard();
		final OrderConfirmationActivity confirmation = openConfirmation("101", "89.00", 1);
		// One item at 89.00 gives a total of ￥89.0, shown with one decimal instead of the two in
		// the price string.
		assertEquals("￥89.0", text(confirmation, R.id.tv_goods_allprice));
		pickProvince(confirmation, 1);
		assertEquals("上海市/上海市/黄浦区", text(confirmation, R.id.tv_province_city));
		fillConsignee(confirmation);
		// Row 1 of the pay-way dialog is balance, and the field then shows the 500.00 balance.
		choosePayWay(confirmation, 1);
		assertEquals("余额支付（余额：500.00元)", text(confirmation, R.id.tv_bankcard));

		// Taps confirm and then the dialog's positive button, after which the balance password
		// panel ll_zhifu_ye is expected to show.
		confirm(confirmation);
		waitFor(() -> confirmation.findViewById(R.id.ll_zhifu_ye).getVisibility() == View.VISIBLE);
		// 123456 is the payment password that is accepted; the next test shows that 000000 is
		// refused.
		type(confirmation, R.id.et_zhifunote_ye, "123456");
		confirmation.findViewById(R.id.bt_zhifu_ye).performClick();
		waitForToast("支付成功");
		// On success the screen finishes and starts OrderAllActivity, where the order reads 已付款.
		assertTrue(confirmation.isFinishing());
		Intent started = shadowOf(confirmation).getNextStartedActivity();
		assertEquals(OrderAllActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("已付款", newestOrderStatus(started));

		// The balance drops from 500.00 by the 89.00 order to 411.00, read back on a freshly built
		// account screen.
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		final TextView balance = (TextView) account.findViewById(R.id.tv_zhanghuyue);
		waitFor(() -> "余额：￥411.00".equals(balance.getText().toString()));
	}

	@Test
	public void balancePaymentRefusesWrongPasswordAndShortBalance() throws Exception {
		// 3 x 238.00 = 714.00, more than the 500.00 balance
		OrderConfirmationActivity confirmation = placeOrder("302", "238.00", 3);
		// A wrong password is reported instead of the short balance, although both apply here.
		type(confirmation, R.id.et_zhifunote_ye, "000000");
		confirmation.findViewById(R.id.bt_zhifu_ye).performClick();
		waitForToast("支付密码不正确");
		type(confirmation, R.id.et_zhifunote_ye, "123456");
		confirmation.findViewById(R.id.bt_zhifu_ye).performClick();
		waitForToast("余额不足");
		// Neither refusal closes the screen, so the user can retry from the same panel.
		assertFalse(confirmation.isFinishing());
	}

	@Test
	public void confirmRefusesMissingProvinceAndPayWay() throws Exception {
		final OrderConfirmationActivity confirmation = openConfirmation("101", "89.00", 1);
		final TextView bankcard = (TextView) confirmation.findViewById(R.id.tv_bankcard);
		// No card is bound in this test, so the pay field shows the hint asking to bind one.
		waitFor(() -> "请绑定银行卡".equals(String.valueOf(bankcard.getHint())));
		fillConsignee(confirmation);
		// The province is still unset, so confirming is refused with the complete-the-form toast
		// before the pay way is looked at.
		confirmation.findViewById(R.id.tv_confirm).performClick();
		assertEquals("请完善以上信息", ShadowToast.getTextOfLatestToast());
		pickProvince(confirmation, 0);
		confirmation.findViewById(R.id.tv_confirm).performClick();
		// With the form complete but no pay way chosen, the card toast appears and no confirmation
		// dialog opens.
		assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// with no card bound the pay field leads to binding one
		confirmation.findViewById(R.id.ll_bankcard).performClick();
		// The pay field starts BindBankCardAtivity for a result instead of showing the pay-way
		// dialog.
		assertEquals(BindBankCardAtivity.class.getName(),
				shadowOf(confirmation).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Chooses the bound card on ChooseCardActivity, confirms and waits for the SMS code panel. */
	private static OrderConfirmationActivity payByCardUpToCode() throws Exception {
		bindCard();
		final OrderConfirmationActivity confirmation = openConfirmation("101", "89.00", 1);
		// Row 0 of the pay-way dialog is card; it starts ChooseCardActivity for a result with
		// status set to "xuan".
		choosePayWay(confirmation, 0);
		Intent request = shadowOf(confirmation).getNextStartedActivityForResult().intent;
		assertEquals("xuan", request.getStringExtra("status"));
		ChooseCardActivity choose = Robolectric.buildActivity(ChooseCardActivity.class, request).setup().get();
		final ListView cards = (ListView) choose.findViewById(R.id.bankcard_list);
		// Only the one card bound by bindCard is listed.
		waitFor(() -> cards.getChildCount() == 1);
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		assertTrue(choose.isFinishing());
		// Delivering the chooser's result code and intent with receiveResult is what makes the
		// chosen card number appear on the confirmation screen.
		shadowOf(confirmation).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("6222020200112233445", text(confirmation, R.id.tv_bankcard));

		pickProvince(confirmation, 1);
		fillConsignee(confirmation);
		confirm(confirmation);
		waitFor(() -> confirmation.findViewById(R.id.ll_zhifu).getVisibility() == View.VISIBLE);
		// The code panel names the masked phone number the code was sent to.
		assertEquals("验证码已发至 138****8000", text(confirmation, R.id.tv_bankphnoe));
		type(confirmation, R.id.et_zhifunote, "123456");
		// Returns right after the pay tap, so each caller chooses which outcome toast to wait for.
		confirmation.findViewById(R.id.bt_zhifu).performClick();
		return confirmation;
	}

	@Test
	public void cardPaymentAnsweredUnpaidLeavesTheOrderUnpaid() throws Exception {
		OrderConfirmationActivity confirmation = payByCardUpToCode();
		// Without setPaymentsPaid(true) the card payment is reported as 支付未完成, and the screen
		// stays open.
		waitForToast("支付未完成");
		assertFalse(confirmation.isFinishing());
		// The orders screen is opened directly here, because no started intent exists, and the new
		// order shows as 待付款.
		assertEquals("待付款", newestOrderStatus(new Intent(confirmation, OrderAllActivity.class)));
	}

	@Test
	public void cardPaymentPaidWhenTheGatewayPays() throws Exception {
		// Makes the test server report card payments as paid before any step of the flow runs.
		server.setPaymentsPaid(true);
		OrderConfirmationActivity confirmation = payByCardUpToCode();
		waitForToast("支付成功");
		assertTrue(confirmation.isFinishing());
		Intent started = shadowOf(confirmation).getNextStartedActivity();
		assertEquals(OrderAllActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("已付款", newestOrderStatus(started));
	}

	@Test
	public void choosingASavedAddressFillsTheForm() throws Exception {
		OrderConfirmationActivity confirmation = openConfirmation("101", "89.00", 1);
		confirmation.findViewById(R.id.tv_choose_address).performClick();
		Intent request = shadowOf(confirmation).getNextStartedActivityForResult().intent;
		// The choose-address link starts CeHuaActivity for a result, with choose_address set to
		// the string "true".
		assertEquals("true", request.getStringExtra("choose_address"));
		CeHuaActivity addresses = Robolectric.buildActivity(CeHuaActivity.class, request).setup().get();
		final ListView list = (ListView) addresses.findViewById(R.id.recent_listview);
		waitFor(() -> list.getChildCount() == 1);
		// The tap goes to the row's front view, not to the row itself.
		list.getChildAt(0).findViewById(R.id.front).performClick();
		assertTrue(addresses.isFinishing());
		// Handing the result back fills name, phone, ID, region and an address made of the region
		// joined to the street part.
		shadowOf(confirmation).receiveResult(request, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());

		assertEquals("王小丽", text(confirmation, R.id.et_receive_name));
		assertEquals("13800138000", text(confirmation, R.id.et_consignee_phone));
		assertEquals("310101199001011234", text(confirmation, R.id.et_receive_idcard));
		assertEquals("上海市/上海市/黄浦区", text(confirmation, R.id.tv_province_city));
		assertEquals("上海市上海市黄浦区南京东路100号", text(confirmation, R.id.et_receive_address));
	}
}
