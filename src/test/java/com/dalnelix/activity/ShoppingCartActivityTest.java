/*
 * Tests the shopping cart as alice. Items are added through GoodsDetailsActivity just as a user
 * adds them, then the cart screen is opened to change quantities, buy a row and delete a row. Each
 * change is checked on the open list and again on a freshly built cart, which shows it was kept
 * and not only drawn. The second test checks the two quantity bounds: at least one item, and a
 * per-order cap set through tsPrice.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Goods;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShoppingCartActivityTest extends ShopTestCase {

	@Before
	public void login() {
		loginAsAlice();
	}

	/** Puts goods in the cart as GoodsDetailsActivity's add-to-cart does, after tapping + (extra) times. */
	private void addToCart(String id, String price, String tsPrice, int extra) throws Exception {
		Goods goods = new Goods();
		goods.setGoodsId(id);
		goods.setGoodsName("商品" + id);
		goods.setGoodsPrice(price);
		goods.setTsPrice(tsPrice);
		goods.setStore_nums("100");
		goods.setImgList_details_top(new ArrayList<String>());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class);
		intent.putExtra("goods", goods);
		GoodsDetailsActivity details = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
		for (int i = 0; i < extra; i++) {
			details.findViewById(R.id.iv_add).performClick();
		}
		details.findViewById(R.id.iv_input_shoppingcart).performClick();
		waitFor(() -> "添加成功~".equals(ShadowToast.getTextOfLatestToast()));
		// Resetting the toasts keeps the next addToCart wait from matching this toast.
		ShadowToast.reset();
	}

	private ListView openCart(final int rows) throws Exception {
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		final ListView list = (ListView) cart.findViewById(R.id.shop_cart_listView);
		// Both the adapter count and the laid-out children must equal rows, because later steps
		// click child views directly.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows);
		return list;
	}

	private static TextView quantity(ListView list, int row) {
		return (TextView) list.getChildAt(row).findViewById(R.id.tv_goods_value);
	}

	@Test
	public void cartListsItemsChangesQuantityBuysAndDeletesRows() throws Exception {
		addToCart("101", "89.00", "0", 0);
		addToCart("103", "25.00", "0", 0);
		final ListView list = openCart(2);
		View row = list.getChildAt(0);
		// The row shows the name from the goods record, not the name set in addToCart.
		assertEquals("澳洲全脂奶粉 1kg", ((TextView) row.findViewById(R.id.tv_goods_name)).getText().toString());
		assertEquals("￥89.00", ((TextView) row.findViewById(R.id.tv_goods_price)).getText().toString());

		row.findViewById(R.id.iv_add).performClick();
		// Each tap is waited on before the next, so the quantities 2, 3 and back to 2 are checked
		// in order.
		waitFor(() -> "2".equals(quantity(list, 0).getText().toString()));
		row.findViewById(R.id.iv_add).performClick();
		waitFor(() -> "3".equals(quantity(list, 0).getText().toString()));
		row.findViewById(R.id.iv_subtract).performClick();
		waitFor(() -> "2".equals(quantity(list, 0).getText().toString()));

		// the server kept the new amount: a fresh cart screen shows it
		final ListView again = openCart(2);
		assertEquals("2", quantity(again, 0).getText().toString());

		again.getChildAt(0).findViewById(R.id.btn_immediately_buy).performClick();
		// The buy button starts OrderConfirmationActivity through the application context, so the
		// intent is read from the application's shadow.
		Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderConfirmationActivity.class.getName(), buy.getComponent().getClassName());
		Goods goods = (Goods) buy.getSerializableExtra("goods");
		assertEquals("101", goods.getGoodsId());
		// The goods extra carries the cart quantity of 2 as its amount.
		assertEquals(2, goods.getGoodsNum());

		// imageView1 on row 1 deletes that row, leaving only row 0's item.
		again.getChildAt(1).findViewById(R.id.imageView1).performClick();
		waitFor(() -> again.getAdapter().getCount() == 1 && again.getChildCount() == 1);
		assertEquals("澳洲全脂奶粉 1kg", ((TextView) again.getChildAt(0).findViewById(R.id.tv_goods_name)).getText().toString());
		// A new cart showing one row proves the delete was stored.
		openCart(1);
	}

	@Test
	public void quantityStaysWithinOneAndTheOrderCap() throws Exception {
		// 168.00 each with a cap of 1000: five fit, a sixth would reach 1008
		addToCart("102", "168.00", "1000", 4);
		addToCart("103", "25.00", "0", 0);
		final ListView list = openCart(2);
		// Four extra taps on the details screen give a quantity of 5.
		assertEquals("5", quantity(list, 0).getText().toString());

		list.getChildAt(0).findViewById(R.id.iv_add).performClick();
		// A sixth item would pass the cap, so the tap is refused at once with a toast naming the
		// 5-item limit.
		assertEquals("该商品一单只能买5件~", ShadowToast.getTextOfLatestToast());
		list.getChildAt(1).findViewById(R.id.iv_subtract).performClick();
		// Row 1 is already at the minimum of 1, so subtracting is refused.
		assertEquals("商品数量不能少于1件哦~", ShadowToast.getTextOfLatestToast());

		final ListView again = openCart(2);
		assertEquals("5", quantity(again, 0).getText().toString());
		// Neither refused tap changed the stored amounts.
		assertEquals("1", quantity(again, 1).getText().toString());
	}
}
