/*
 * Tests the orders screen, the details, logistics and confirmation screens it opens, and the cart
 * fragment it hosts, with alice logged in before each test. Most waits count the laid-out children
 * of the orders list, so rowsShown and rowText work on rows on screen, while cart checks read
 * items through the adapter. ordersReply builds a list reply of one-item orders at 10.00 each.
 * With more rows than fit on screen, it lets tests force scrolling and view reuse. placeOrder and
 * text are inherited through OrderSteps.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Goods;
import com.dalnelix.fragment.AllOrderFragment;
import com.dalnelix.fragment.ShoppingCartFragment;
import com.dalnelix.fragment.YiFuKuanFragment;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderAllActivityTest extends OrderSteps {

	/**
	 * Set by each test that builds the orders screen, and read by rowsShown and the cart helpers.
	 */
	private OrderAllActivity orders;

	@Before
	public void login() {
		loginAsAlice();
	}

	/** Opens the orders screen and waits for the first tab's rows. */
	private ListView openOrders(int rows) throws Exception {
		orders = Robolectric.buildActivity(OrderAllActivity.class).setup().get();
		return rowsShown(rows);
	}

	private ListView rowsShown(final int rows) throws Exception {
		// This counts child views, so rows means rows laid out on screen, not adapter items.
		waitFor(() -> ((ListView) orders.findViewById(R.id.order_list)).getChildCount() == rows);
		return (ListView) orders.findViewById(R.id.order_list);
	}

	private static String rowText(ListView list, int row, int id) {
		// Reads a laid-out child, so row must be on screen.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void allTabListsThePaidOrderWhoseRowOpensItsDetails() throws Exception {
		ListView list = openOrders(1);
		assertEquals("订单号：202405010001", rowText(list, 0, R.id.dingdan_hao));
		assertEquals("已付款", rowText(list, 0, R.id.dingdan_zhuangtai));
		assertEquals("澳洲全脂奶粉 1kg", rowText(list, 0, R.id.tv_name));
		// A paid order shows no cancel button.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_del_order).getVisibility());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), started.getComponent().getClassName());
		final OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, started).setup().get();
		// The wait is on the receiver name, which arrives with the details reply.
		waitFor(() -> "王小丽".equals(text(details, R.id.et_receive_name)));
		assertEquals("13800138000", text(details, R.id.et_consignee_phone));
		assertEquals("上海市上海市黄浦区南京东路100号", text(details, R.id.et_receive_address));
		ListView goods = (ListView) details.findViewById(R.id.orderinfo_listview);
		assertEquals("澳洲全脂奶粉 1kg", ((Goods) goods.getAdapter().getItem(0)).getGoodsName());
		assertEquals(2, ((Goods) goods.getAdapter().getItem(0)).getGoodsNum());
	}

	@Test
	public void detailsListEveryGoodsOfAnOrder() throws Exception {
		// One order's reply with two goods, to check that the details list shows each of them.
		replyWith("{\"code\":\"200\",\"data\":[{\"getOrderList\":["
				+ "{\"goods_id\":\"101\",\"goods_name\":\"澳洲全脂奶粉 1kg\",\"unit_price\":\"109.0\",\"goods_amount\":\"2\"},"
				+ "{\"goods_id\":\"103\",\"goods_name\":\"牙膏\",\"unit_price\":\"25.00\",\"goods_amount\":\"1\"}]}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
		intent.putExtra("select_orderId", "202405010001");
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		final ListView goods = (ListView) details.findViewById(R.id.orderinfo_listview);
		waitFor(() -> goods.getAdapter() != null);
		assertEquals(2, goods.getAdapter().getCount());
		assertEquals("澳洲全脂奶粉 1kg", ((Goods) goods.getAdapter().getItem(0)).getGoodsName());
		assertEquals("牙膏", ((Goods) goods.getAdapter().getItem(1)).getGoodsName());
	}

	@Test
	public void logisticsButtonShowsCarrierAndInvoiceNumber() throws Exception {
		ListView list = openOrders(1);
		// The logistics button passes the order id as "order_id".
		list.getChildAt(0).findViewById(R.id.tv_see_logistics).performClick();
		Intent started = shadowOf(orders).getNextStartedActivity();
		assertEquals("202405010001", started.getStringExtra("order_id"));
		final LogisticsDetailsActivity logistics = Robolectric.buildActivity(LogisticsDetailsActivity.class, started).setup().get();
		waitFor(() -> "物流公司：EMS".equals(text(logistics, R.id.tv_orderLogisticsName)));
		assertEquals("物流订单号：EA123456789CN", text(logistics, R.id.tv_order_invoice_no));
		// With a carrier and an invoice number present, the no-logistics view stays hidden.
		assertEquals(View.GONE, logistics.findViewById(R.id.ic_wuliu_no).getVisibility());
	}

	@Test
	public void paidAndUnpaidTabsFilterAndAnUnpaidRowReopensTheOrder() throws Exception {
		// An unpaid order of two at 25.00 joins alice's paid one, so the all tab shows two rows.
		placeOrder("103", "25.00", 2);
		openOrders(2);
		orders.findViewById(R.id.tv_finish).performClick();
		ListView list = rowsShown(1);
		assertEquals("订单号：202405010001", rowText(list, 0, R.id.dingdan_hao));
		assertEquals("已付款", rowText(list, 0, R.id.dingdan_zhuangtai));

		orders.findViewById(R.id.tv_unfinish).performClick();
		list = rowsShown(1);
		assertEquals("待付款", rowText(list, 0, R.id.dingdan_zhuangtai));
		assertEquals("x2", rowText(list, 0, R.id.tv_num));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderConfirmationActivity.class.getName(), started.getComponent().getClassName());
		final OrderConfirmationActivity confirmation = Robolectric.buildActivity(OrderConfirmationActivity.class, started).setup().get();
		waitFor(() -> "张三".equals(text(confirmation, R.id.et_receive_name)));
		assertEquals("上海市/上海市/黄浦区", text(confirmation, R.id.tv_province_city));
		// The reopened order's total is 2 × 25.00 = 50.0.
		assertEquals("￥50.0", text(confirmation, R.id.tv_goods_allprice));
		// A reopened unpaid order shows its saved receiver read-only, with no address picker.
		assertFalse(confirmation.findViewById(R.id.et_receive_name).isEnabled());
		assertEquals(View.GONE, confirmation.findViewById(R.id.tv_choose_address).getVisibility());
	}

	@Test
	public void cancellingAnUnpaidOrderRemovesIt() throws Exception {
		placeOrder("103", "25.00", 1);
		final ListView list = openOrders(2);
		assertEquals("待付款", rowText(list, 0, R.id.dingdan_zhuangtai));
		// Row 0 is the new unpaid order, and its cancel button asks for confirmation.
		list.getChildAt(0).findViewById(R.id.tv_del_order).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()) && list.getChildCount() == 1);
		assertEquals("订单号：202405010001", rowText(list, 0, R.id.dingdan_hao));
		openOrders(1); // gone on the server too
	}

	/** The server's reply listing one order of one item at 10.00 per status given, under the list's key. */
	private static String ordersReply(String key, String... statuses) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < statuses.length; i++) {
			// Order ids and goods names follow the index, so rows can still be told apart after
			// deletes or scrolling.
			rows.put(new JSONObject().put("order_id", "" + i).put("goods_name", "商品" + i).put("goods_amount", "1")
					.put("price", "10.00").put("order_status", statuses[i]));
		}
		// The result has the shape {"code":"200","data":[{key:[rows]}]}, with every row at amount
		// 1 and price 10.00.
		return new JSONObject().put("code", "200").put("data", new JSONArray().put(new JSONObject().put(key, rows))).toString();
	}

	@Test
	public void aRecycledRowOfAnOrderInAnotherStatusShowsNoStatusOrButton() throws Exception {
		// Six orders in status 10001 come before one in 10005, so that last order is shown in a
		// row view reused from an earlier order.
		replyWith(ordersReply("getuserorderList2", "10001", "10001", "10001", "10001", "10001", "10001", "10005"));
		orders = Robolectric.buildActivity(OrderAllActivity.class).setup().get();
		final ListView list = (ListView) orders.findViewById(R.id.order_list);
		waitFor(() -> list.getChildCount() > 0);
		// Each pass scrolls a third of the list's height, until position 6, the odd order, is
		// visible.
		while (list.getLastVisiblePosition() < 6) {
			list.scrollListBy(list.getHeight() / 3); // row views scrolled off are reused for the rows coming in
		}
		int last = list.getChildCount() - 1;
		// The reused view must be cleared: empty status text and a hidden cancel button.
		assertEquals("", rowText(list, last, R.id.dingdan_zhuangtai));
		assertEquals(View.GONE, list.getChildAt(last).findViewById(R.id.tv_del_order).getVisibility());
	}

	/** Shows the cart fragment, in its delete mode, in the orders screen that hosts it. */
	private ListView openCartFragment() {
		orders = Robolectric.buildActivity(OrderAllActivity.class).setup().get();
		// "删除" puts the fragment in delete mode, and executePendingTransactions applies the commit
		// at once so that the list view can be found.
		orders.getSupportFragmentManager().beginTransaction().replace(R.id.shoppingcart, new ShoppingCartFragment("删除")).commit();
		orders.getSupportFragmentManager().executePendingTransactions();
		return (ListView) orders.findViewById(R.id.listView_cart);
	}

	private static CheckBox tick(ListView list, int row) {
		return (CheckBox) list.getChildAt(row).findViewById(R.id.cb_choice);
	}

	@Test
	public void emptyCartShowsItsNoteAndDeletesNothing() throws Exception {
		openCartFragment(); // alice has no unpaid order
		final View empty = orders.findViewById(R.id.ll_cart);
		// The empty-cart note appears once the fragment's request returns no orders.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// Pressing delete on an empty cart must leave the note showing.
		orders.findViewById(R.id.tv_cart_buy_or_del).performClick();
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void cartTicksStayWithTheirRowsWhileTheListScrolls() throws Exception {
		// Eight unpaid one-item orders at 10.00, more than fit on screen at once.
		replyWith(ordersReply("getuserorderList", "10001", "10001", "10001", "10001", "10001", "10001", "10001", "10001"));
		final ListView list = openCartFragment();
		waitFor(() -> list.getChildCount() > 0);
		CheckBox all = (CheckBox) orders.findViewById(R.id.cb_cart_all);
		all.performClick(); // rows off screen too
		// Ticking all sums every row, on screen or not: 8 × 10.00 = 80.0.
		assertEquals("合计：￥80.0", text(orders, R.id.tv_cart_Allprice));
		all.performClick();
		assertEquals("合计：￥0.0", text(orders, R.id.tv_cart_Allprice));

		// Only position 0 is ticked. At each scroll step, the tick must sit on exactly the child
		// showing position 0, found through the first visible position.
		tick(list, 0).performClick();
		while (list.getLastVisiblePosition() < 7) {
			list.scrollListBy(list.getHeight() / 3);
			for (int i = 0; i < list.getChildCount(); i++) {
				assertEquals(list.getFirstVisiblePosition() + i == 0, tick(list, i).isChecked());
			}
		}
		// The first visible position after scrolling is kept, since ticking child 0 now marks that
		// order as well.
		int row = list.getFirstVisiblePosition();
		tick(list, 0).performClick();
		orders.findViewById(R.id.tv_cart_buy_or_del).performClick(); // deletes rows 0 and row
		String left = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Cart items are maps, and each order_name is joined with a trailing space so that
			// whole names can be matched.
			left += ((Map<?, ?>) list.getAdapter().getItem(i)).get("order_name") + " ";
		}
		// Eight orders minus the two ticked leaves six, neither removed name remains, and the
		// total returns to zero.
		assertEquals(6, list.getAdapter().getCount());
		assertFalse(left.contains("商品0 ") || left.contains("商品" + row + " "));
		assertEquals("合计：￥0.0", text(orders, R.id.tv_cart_Allprice));
	}

	/** Shows the fragment in the orders screen and, once its reply is queued but not yet handled, leaves it for the all-orders tab. */
	private void leaveBeforeTheReply(Fragment fragment) throws Exception {
		FragmentManager manager = orders.getSupportFragmentManager();
		manager.beginTransaction().replace(R.id.shoppingcart, fragment).commit();
		manager.executePendingTransactions();
		// Sleeps in 20 ms steps, at most 3000 times, while the main looper is idle; a queued
		// message ends the loop, meaning the reply is posted but has not yet run.
		for (int i = 0; i < 3000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		// Switching to the all-orders tab replaces the fragment before its queued reply runs.
		orders.findViewById(R.id.tv_all_order).performClick();
		manager.executePendingTransactions();
		// The late reply must then leave no progress dialog showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void listsLeftBeforeTheirRequestFailsStayQuiet() throws Exception {
		openOrders(1);
		// With the server stopped, each fragment's request fails.
		server.stop(); // the network is gone
		// Each of the three lists is left the same way, and the test passes if none of them breaks
		// after being left.
		leaveBeforeTheReply(AllOrderFragment.newInstance("10001"));
		leaveBeforeTheReply(YiFuKuanFragment.newInstance());
		leaveBeforeTheReply(new ShoppingCartFragment());
	}
}
