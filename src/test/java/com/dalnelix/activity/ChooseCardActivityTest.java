/*
 * Tests the bound-card list in the two modes chosen by the status extra: kan shows the cards with
 * an unbind label, and xuan returns the tapped card. Cards are first bound on the server with
 * BindBankCardAtivity2Test.bind. open then waits until both the adapter and the laid-out rows
 * match the expected card count. Bank names on the rows come from Data.BankCardList, which
 * MainActivity fills.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.BankCard;
import com.dalnelix.model.Data;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class ChooseCardActivityTest extends ShopTestCase {

	@Before
	public void setUp() {
		// Data.BankCardList is static and carries over between tests. Clearing it first keeps the
		// wait for exactly 6 entries in the view test exact.
		Data.BankCardList.clear();
		loginAsAlice();
	}

	private static ChooseCardActivity open(String status, final int cards) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCardActivity.class)
				.putExtra("status", status);
		ChooseCardActivity a = Robolectric.buildActivity(ChooseCardActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.bankcard_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == cards
				&& list.getChildCount() == cards);
		return a;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void viewModeListsBoundCardsWithTypeAndBankName() throws Exception {
		BindBankCardAtivity2Test.bind("快捷支付-信用卡", "工商银行", "ICBC", "6222000011112222");
		BindBankCardAtivity2Test.bind("快捷支付-借记卡", "农业银行", "ABC", "6228000033334444");
		// 银行名称来自 MainActivity 载入的 CR 与 DR 银行列表
		Robolectric.buildActivity(MainActivity.class).setup();
		// Six entries means both bank lists have loaded: three credit-card banks and three
		// debit-card banks, as the step-one test shows for each type.
		waitFor(() -> Data.BankCardList.size() == 6);

		ListView list = (ListView) open("kan", 2).findViewById(R.id.bankcard_list);
		View credit = list.getChildAt(0), debit = list.getChildAt(1);
		assertEquals("6222000011112222", text(credit, R.id.tv_bank_card));
		assertEquals("信用卡", text(credit, R.id.tv_bank_type));
		assertEquals("工商银行", text(credit, R.id.tv_bank_name));
		assertEquals("6228000033334444", text(debit, R.id.tv_bank_card));
		assertEquals("借记卡", text(debit, R.id.tv_bank_type));
		assertEquals("农业银行", text(debit, R.id.tv_bank_name));
		// In kan mode each row shows the unbind label and hides the arrow.
		assertEquals(View.VISIBLE, credit.findViewById(R.id.tv_jiebang_bankcard).getVisibility());
		assertEquals(View.GONE, credit.findViewById(R.id.iv_jiantou).getVisibility());
		// 卡号、证件号不写进日志
		assertFalse(ShadowLog.getLogs().stream()
				.anyMatch(l -> l.msg.contains("6222000011112222") || l.msg.contains("310101199001011234")));
	}

	@Test
	public void chooseModeReturnsTappedCardAndBackReturnsPlaceholder() throws Exception {
		BindBankCardAtivity2Test.bind("快捷支付-信用卡", "工商银行", "ICBC", "6222000011112222");
		ChooseCardActivity a = open("xuan", 1);
		ListView list = (ListView) a.findViewById(R.id.bankcard_list);
		// In xuan mode the unbind label is hidden, which leaves tapping the row as the only
		// action.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_jiebang_bankcard).getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		BankCard card = (BankCard) shadowOf(a).getResultIntent().getSerializableExtra("STEP2RESULT");
		assertEquals("6222000011112222", card.getBankcardNo());
		// The returned card carries a non-empty agreement number as well as the card number.
		assertTrue(card.getAgreementNo().length() > 0);

		// 不选卡返回：调用方据此占位卡号忽略结果
		ChooseCardActivity back = open("xuan", 1);
		// Going back without picking still sets RESULT_OK. The card it returns has the prompt text
		// as its card number, not a real card.
		back.findViewById(R.id.iv_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
		assertEquals("请选择银行卡",
				((BankCard) shadowOf(back).getResultIntent().getSerializableExtra("STEP2RESULT")).getBankcardNo());
	}

	@Test
	public void unbindRemovesCardFromListAndServer() throws Exception {
		BindBankCardAtivity2Test.bind("快捷支付-信用卡", "工商银行", "ICBC", "6222000011112222");
		BindBankCardAtivity2Test.bind("快捷支付-借记卡", "农业银行", "ABC", "6228000033334444");
		final ListView list = (ListView) open("kan", 2).findViewById(R.id.bankcard_list);
		list.getChildAt(0).findViewById(R.id.tv_jiebang_bankcard).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请问您是否需要解绑？", shadowOf(confirm).getMessage().toString());
		// Confirming unbinds the first row, the credit card. Both the adapter and the child rows
		// must then drop to one.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		assertEquals("6228000033334444", text(list.getChildAt(0), R.id.tv_bank_card));

		// Opening the screen again reloads from the server. The debit card being the only one left
		// shows the unbind reached the server.
		ListView reopened = (ListView) open("kan", 1).findViewById(R.id.bankcard_list);
		assertEquals("6228000033334444", text(reopened.getChildAt(0), R.id.tv_bank_card));
	}
}
