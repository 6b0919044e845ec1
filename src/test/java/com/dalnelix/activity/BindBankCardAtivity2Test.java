/*
 * Tests step two of card binding, the form that step one opens with the card type, bank name and
 * bank code as extras. openFilled builds the screen from those same extras and fills in the text
 * fields. bind then submits the form and waits for the screen to finish; other test classes use it
 * to create bound cards on the server. The tests cover a credit card that binds, a blank required
 * field for each card type, and a second bind of the same card, which the server refuses.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BindBankCardAtivity2Test extends ShopTestCase {

	/** 像第一步那样打开第二步并填好表单（信用卡再填 CVV2），有效期、证件类型用下拉框的默认项 */
	static BindBankCardAtivity2 openFilled(String type, String bankName, String bankCode, String cardNo)
			throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindBankCardAtivity2.class)
				.putExtra("bank_type", type).putExtra("bankName", bankName).putExtra("bankCode", bankCode);
		BindBankCardAtivity2 a = Robolectric.buildActivity(BindBankCardAtivity2.class, intent).setup().get();
		((EditText) a.findViewById(R.id.et_bankCardNo)).setText(cardNo);
		((EditText) a.findViewById(R.id.et_realName)).setText("王小丽");
		((EditText) a.findViewById(R.id.et_idNo)).setText("310101199001011234");
		((EditText) a.findViewById(R.id.et_mobileNo)).setText("13800138000");
		// Only the credit-card type shows the CVV2 row (the debit test finds it GONE), so the CVV2
		// is filled in only for that type.
		if ("快捷支付-信用卡".equals(type)) {
			((EditText) a.findViewById(R.id.et_cvv2)).setText("123");
		}
		// The condition is already true, so waitFor just idles the main looper once. That delivers
		// the spinners' default selections to the activity.
		waitFor(() -> true); // 下拉框在布局后才通知默认选中项
		return a;
	}

	/** 走完第二步，等到绑定成功关闭 */
	static void bind(String type, String bankName, String bankCode, String cardNo) throws Exception {
		final BindBankCardAtivity2 a = openFilled(type, bankName, bankCode, cardNo);
		a.findViewById(R.id.btn_ok).performClick();
		// Finishing is the only success signal. If the server refuses, the screen stays open and
		// waitFor fails after a minute.
		waitFor(() -> a.isFinishing());
	}

	@Test
	public void creditCardFormBindsAndCloses() throws Exception {
		loginAsAlice();
		final BindBankCardAtivity2 a = openFilled("快捷支付-信用卡", "工商银行", "ICBC", "6222000011112222");
		assertEquals("绑定工商银行卡", ((TextView) a.findViewById(R.id.bankcard_title)).getText().toString());
		// The ID-type spinner holds 13 entries; the month spinner checked below holds 12.
		assertEquals(13, ((Spinner) a.findViewById(R.id.spinner_idcard_type)).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_cvv2).getVisibility());
		Spinner month = (Spinner) a.findViewById(R.id.spinner_yue), year = (Spinner) a.findViewById(R.id.spinner_nian);
		assertEquals(12, month.getAdapter().getCount());
		// Positions 6 and 8 pick expiry entries other than the defaults. The waitFor after them
		// idles the looper so the selection callbacks run before submit.
		month.setSelection(6);
		year.setSelection(8);
		waitFor(() -> true);

		a.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("银行卡绑定成功！！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blankRequiredFieldIsRefusedAndAlreadyBoundCardIsReported() throws Exception {
		loginAsAlice();
		BindBankCardAtivity2 credit = openFilled("快捷支付-信用卡", "工商银行", "ICBC", "6222000011112222");
		((EditText) credit.findViewById(R.id.et_cvv2)).setText("");
		credit.findViewById(R.id.btn_ok).performClick();
		assertEquals("请完善以上信息~", ShadowToast.getTextOfLatestToast());

		BindBankCardAtivity2 debit = openFilled("快捷支付-借记卡", "农业银行", "ABC", "6228000033334444");
		assertEquals(View.GONE, debit.findViewById(R.id.ll_cvv2).getVisibility());
		assertEquals(View.GONE, debit.findViewById(R.id.ll_yxq).getVisibility());
		((EditText) debit.findViewById(R.id.et_mobileNo)).setText("");
		debit.findViewById(R.id.btn_ok).performClick();
		assertEquals("请完善以上信息~", ShadowToast.getTextOfLatestToast());
		// Neither refused submit opened a dialog, so validation stops the form before any request
		// is sent.
		assertNull("no request sent", ShadowDialog.getLatestDialog());

		// 同一张卡第二次绑定：服务器拒绝，提示其原因，界面不关
		bind("快捷支付-借记卡", "农业银行", "ABC", "6228000033334444");
		final BindBankCardAtivity2 again = openFilled("快捷支付-借记卡", "农业银行", "ABC", "6228000033334444");
		again.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "该银行卡已绑定".equals(ShadowToast.getTextOfLatestToast()));
		// The refused bind leaves its screen open, and the two earlier forms that failed
		// validation never closed either.
		assertFalse(again.isFinishing() || credit.isFinishing() || debit.isFinishing());
	}
}
