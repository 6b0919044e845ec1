package com.dalnelix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Goods;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps a user takes on the way to an order, shared by the order screens' tests. */
public abstract class OrderSteps extends ShopTestCase {

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Binds a debit card on BindBankCardAtivity2 as its form does. */
	protected static void bindCard() throws Exception {
		// The card number bound here is what the card flow later shows in the pay field.
		BindBankCardAtivity2Test.bind("快捷支付-借记卡", "工商银行", "ICBC", "6222020200112233445");
	}

	/** Opens the confirmation screen for one goods item as GoodsDetailsActivity does. */
	protected static OrderConfirmationActivity openConfirmation(String id, String price, int num) {
		Goods goods = new Goods();
		goods.setGoodsId(id);
		goods.setGoodsName("商品" + id);
		goods.setGoodsPrice(price);
		goods.setGoodsNum(num);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmationActivity.class);
		// The goods travel as a serializable extra under "goods", the key the cart test also reads
		// back.
		intent.putExtra("goods", goods);
		return Robolectric.buildActivity(OrderConfirmationActivity.class, intent).setup().get();
	}

	/** Picks province, city and district on ProvinceWheelActivity (row of the province list) and hands the result back. */
	protected static void pickProvince(Activity confirmation, int province) {
		confirmation.findViewById(R.id.ll_select_province).performClick();
		// The wheel is built from the very intent the confirmation asked for, and its result is
		// delivered back by hand.
		Intent request = shadowOf(confirmation).getNextStartedActivityForResult().intent;
		ProvinceWheelActivity wheel = Robolectric.buildActivity(ProvinceWheelActivity.class, request).setup().get();
		ListView provinces = (ListView) wheel.findViewById(R.id.lv_province);
		// Row 1 yields 上海市/上海市/黄浦区; row 0 is used where any region will do.
		provinces.performItemClick(provinces.getChildAt(province), province, province);
		wheel.findViewById(R.id.bt_province_confirm).performClick();
		shadowOf(confirmation).receiveResult(request, shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
	}

	protected static void fillConsignee(Activity confirmation) {
		type(confirmation, R.id.et_receive_name, "张三");
		type(confirmation, R.id.et_consignee_phone, "13900139000");
		type(confirmation, R.id.et_receive_idcard, "11010119900307123X");
		type(confirmation, R.id.et_receive_address, "南京西路1号");
	}

	/**
	 * Opens the pay-way dialog and taps a row: 0 card, 1 balance. The dialog is offered once a bound card
	 * and the balance have loaded; until then the field (with the same hint) does nothing, so tap again.
	 */
	protected static void choosePayWay(Activity confirmation, int row) throws Exception {
		final View payField = confirmation.findViewById(R.id.ll_bankcard);
		// The click sits inside the poll because taps made before the card and balance load are
		// ignored, so each retry taps again.
		waitFor(() -> {
			payField.performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.lv_payway) != null;
		});
		ListView ways = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_payway);
		// The row view is built from the adapter, so the tap does not depend on the dialog's list
		// having laid out children.
		ways.performItemClick(ways.getAdapter().getView(row, null, ways), row, row);
	}

	/** Taps 确认 and 立即支付 in the question that follows. */
	protected static void confirm(Activity confirmation) {
		confirmation.findViewById(R.id.tv_confirm).performClick();
		// Assumes the form passes its checks; otherwise no new question opens and this is an
		// earlier dialog or null.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Places an unpaid order for balance payment and returns the screen showing the password panel. */
	protected static OrderConfirmationActivity placeOrder(String id, String price, int num) throws Exception {
		bindCard();
		final OrderConfirmationActivity confirmation = openConfirmation(id, price, num);
		pickProvince(confirmation, 1);
		fillConsignee(confirmation);
		choosePayWay(confirmation, 1);
		confirm(confirmation);
		// Balance payment opens the password panel rather than the SMS code panel.
		waitFor(() -> confirmation.findViewById(R.id.ll_zhifu_ye).getVisibility() == View.VISIBLE);
		return confirmation;
	}
}
