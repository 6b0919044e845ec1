/*
 * Tests the goods detail screen opened from the home grid built by MainActivityTest.startHome. The
 * intent that a grid tap starts is used to build the detail activity, and one idle of the main
 * looper lets it fill in. The tests cover the name, prices, images and spec tab; adding to the
 * cart; the quantity limits and buying; and sending a guest to login.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Goods;
import com.dalnelix.view.ImageCycleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class GoodsDetailsActivityTest extends ShopTestCase {

	/** 在首页九宫格点第 position 件商品,打开它的详情 */
	private static GoodsDetailsActivity open(MainActivity home, int position) {
		GridView grid = (GridView) home.findViewById(R.id.goods_gridview);
		// Position and id are the same index; 0 is the first item in the grid.
		grid.performItemClick(null, position, position);
		Intent intent = shadowOf(home).getNextStartedActivity();
		GoodsDetailsActivity details = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return details;
	}

	private static String text(android.app.Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void tap(GoodsDetailsActivity details, int id) {
		details.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void opensOnDetailImagesAndSpecTabShowsValues() throws Exception {
		GoodsDetailsActivity details = open(MainActivityTest.startHome(), 0);
		assertEquals("澳洲全脂奶粉 1kg", text(details, R.id.tv_spname));
		assertEquals("市场价：￥129.00", text(details, R.id.tv_spprice));
		// 101 有两张详情图
		assertEquals(2, ((LinearLayout) details.findViewById(R.id.ll_goods_details_imgs)).getChildCount());
		// 顶部轮播显示它的两张顶部图
		ImageCycleView banner = (ImageCycleView) details.findViewById(R.id.goodsdetls_imgsjson);
		assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

		tap(details, R.id.tv_good_specification);
		assertEquals("澳洲全脂奶粉 1kg", text(details, R.id.tv_goods_name));
		assertEquals("牧场", text(details, R.id.tv_goods_brand));
		assertEquals("--", text(details, R.id.tv_goods_lingprice));
		assertEquals("￥129.00", text(details, R.id.tv_goods_marketprice));
	}

	@Test
	public void loggedInUserAddsToCart() throws Exception {
		loginAsAlice();
		GoodsDetailsActivity details = open(MainActivityTest.startHome(), 0);
		// Logged in, the price line shows a different figure and format from the guest's
		// market-price line.
		assertEquals("￥109.0", text(details, R.id.tv_spprice));
		tap(details, R.id.iv_input_shoppingcart);
		waitFor(() -> "添加成功~".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void quantityRulesAndBuyCarriesTheQuantity() throws Exception {
		loginAsAlice();
		MainActivity home = MainActivityTest.startHome();
		// 102:折后价 203.0,一单上限 ts_price 1000
		GoodsDetailsActivity details = open(home, 1);
		// The quantity starts at 1, so subtracting is refused with the minimum-quantity toast.
		tap(details, R.id.iv_subtract);
		assertEquals("购买数量不能少于1件~", ShadowToast.getTextOfLatestToast());
		// From 1, three adds reach 4 and the fourth is refused, matching 1000 / 203.0 rounded down
		// to 4. The value stays 4 and the one-order limit toast is shown.
		for (int i = 0; i < 4; i++) {
			tap(details, R.id.iv_add);
		}
		assertEquals("4", text(details, R.id.tv_value));
		assertEquals("该商品一单只能买4件~", ShadowToast.getTextOfLatestToast());

		tap(details, R.id.iv_immediately_buy);
		Intent buy = shadowOf(details).getNextStartedActivity();
		assertEquals(OrderConfirmationActivity.class.getName(), buy.getComponent().getClassName());
		// The order screen receives the goods with the chosen quantity, 4.
		assertEquals(4, ((Goods) buy.getSerializableExtra("goods")).getGoodsNum());

		// 105 没有库存
		tap(open(home, 4), R.id.iv_subtract);
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestBuyingOrAddingToCartIsSentToLogin() throws Exception {
		// Each button gets a fresh home screen because the guest path finishes both the detail
		// screen and the home screen.
		for (int button : new int[] { R.id.iv_immediately_buy, R.id.iv_input_shoppingcart }) {
			MainActivity home = MainActivityTest.startHome();
			GoodsDetailsActivity details = open(home, 0);
			tap(details, button);
			assertEquals(LoginActivity.class.getName(),
					shadowOf(details).getNextStartedActivity().getComponent().getClassName());
			assertTrue(details.isFinishing());
			assertTrue(home.isFinishing());
		}
	}
}
