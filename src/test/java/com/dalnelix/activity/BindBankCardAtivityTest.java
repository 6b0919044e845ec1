/*
 * Tests step one of card binding. The card-type spinner decides which banks the list loads from
 * the server. Tapping a bank opens step two with the chosen type, bank name and code, and closes
 * this screen. The second test makes the reload fail by putting in a server that answers with a
 * body that is not JSON.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.BankCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BindBankCardAtivityTest extends ShopTestCase {

	/**
	 * Joins the bank code of every adapter item with single spaces, so a whole list compares as
	 * one string. For example, three items ICBC, CCB and CMB give "ICBC CCB CMB", and an empty
	 * adapter gives "".
	 */
	private static String codes(ListAdapter adapter) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			s.append(((BankCard) adapter.getItem(i)).getBankCode()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void cardTypeListsItsBanksAndTapStartsStepTwo() throws Exception {
		loginAsAlice();
		BindBankCardAtivity activity = Robolectric.buildActivity(BindBankCardAtivity.class).setup().get();
		final ListView banks = (ListView) activity.findViewById(R.id.bank_list);
		Spinner type = (Spinner) activity.findViewById(R.id.spinner_banktype);

		// 默认选中「快捷支付-信用卡」：信用卡（CR）银行
		assertEquals("快捷支付-信用卡", type.getSelectedItem());
		waitFor(() -> banks.getAdapter() != null && "ICBC CCB CMB".equals(codes(banks.getAdapter())));

		type.setSelection(1);
		waitFor(() -> "ICBC ABC BOC".equals(codes(banks.getAdapter())));
		// The adapter can change before its rows are laid out, so this also waits for three child
		// views, with the second one showing its bank name.
		waitFor(() -> banks.getChildCount() == 3
				&& "农业银行".equals(((TextView) banks.getChildAt(1).findViewById(android.R.id.text1)).getText().toString()));

		// Position and id 1 select the second bank, the one whose code is ABC.
		banks.performItemClick(banks.getChildAt(1), 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BindBankCardAtivity2.class.getName(), next.getComponent().getClassName());
		assertEquals("快捷支付-借记卡", next.getStringExtra("bank_type"));
		assertEquals("农业银行", next.getStringExtra("bankName"));
		assertEquals("ABC", next.getStringExtra("bankCode"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unparsableReloadEmptiesListAndSaysSo() throws Exception {
		final BindBankCardAtivity activity = Robolectric.buildActivity(BindBankCardAtivity.class).setup().get();
		final ListView banks = (ListView) activity.findViewById(R.id.bank_list);
		// Waits for the first load to show its three rows, so the broken server answers only the
		// reload.
		waitFor(() -> banks.getChildCount() == 3);
		replyWith("not json");
		((Spinner) activity.findViewById(R.id.spinner_banktype)).setSelection(1);
		waitFor(() -> activity.getString(R.string.net_problem).equals(ShadowToast.getTextOfLatestToast()));
		// A reload that cannot be parsed leaves no rows at all, rather than the previous three.
		waitFor(() -> banks.getChildCount() == 0);
	}
}
