/*
 * Exercises the home screen against the test server: it builds MainActivity, waits for the banner
 * and the first page of ten goods, then drives it with clicks, synthetic touch streams and altered
 * server replies. Gestures are built by pull, which hands touch a down, some moves and a final up
 * or cancel at one x. The gesture tests therefore rest on how the refresh layout handles those raw
 * events. Before a screen is built, restartServerWith or replyWith change what the server returns,
 * so the new reply is the one that screen loads.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Goods;
import com.dalnelix.model.Data;
import com.dalnelix.view.ImageCycleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class MainActivityTest extends ShopTestCase {

	/**
	 * The toast expected whenever the banner or a goods page fails to parse.
	 */
	private static final String FAILED = "加载失败，请点击顶部LOGO图标刷新";

	@Test
	public void launcherShowsBannerAndGoodsFromServer() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The launcher intent is resolved through the package manager, so this also checks that
		// the manifest makes MainActivity the launch entry.
		Intent launch = pm.getLaunchIntentForPackage("com.dalnelix.ddbaopin");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.goods_gridview);
		// Goods load asynchronously, and ten is the size of the first page.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);

		ImageCycleView banner = (ImageCycleView) activity.findViewById(R.id.ad_view);
		// The banner's first child is cast to its ViewPager, which must hold three pages.
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(grid.getAdapter().getCount() > 0);
	}

	@Test
	public void webModeShowsTheInitUrlInsteadOfTheGoods() throws Exception {
		String url = System.getProperty("shop.server") + "/m/index.html";
		restartServerWith("init", "SHOWWEB", "1", "URL", url);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final WebView web = (WebView) activity.findViewById(R.id.webview);
		waitFor(() -> web.getVisibility() == View.VISIBLE);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.main_linearout).getVisibility());
	}

	@Test
	public void newerServerVersionOffersTheDownload() throws Exception {
		restartServerWith("version", "version", "2.0");
		AboutUsActivityTest.acceptsTheUpdateOffer(Robolectric.buildActivity(MainActivity.class).setup().get(), "2.0");
	}

	@Test
	public void pullingUpAppendsPage2AndPullingDownReloadsPage1() throws Exception {
		MainActivity activity = startHome();
		final GridView grid = (GridView) activity.findViewById(R.id.goods_gridview);
		View layout = activity.findViewById(R.id.refresh_view);

		// 滚到底后上拉:第2页的4件追加在后面
		for (int i = 0; i < 30; i++) {
			grid.scrollListBy(100);
			ShadowLooper.idleMainLooper();
		}
		// The first-page adapter is kept so that the later reload can be told apart from it by
		// identity.
		final ListAdapter page1 = grid.getAdapter();
		// The pull starts 20 pixels above the grid's bottom, so with y = height - 20 the points
		// are y, y - 20, y - 300 and y - 300.
		pull(layout, grid.getHeight() - 20, -1);
		// Page 2 adds four goods, 10 + 4 = 14, and index 13 is the last one appended.
		waitFor(() -> grid.getAdapter().getCount() == 14);
		assertEquals("婴儿洗发沐浴露", ((Goods) grid.getAdapter().getItem(13)).getGoodsName());

		// 回到顶部后下拉:只剩重新取回的第1页
		grid.setSelection(0);
		ShadowLooper.idleMainLooper();
		// The pull starts 20 pixels from the top, so events land at 20, 40, 320 and 320.
		pull(layout, 20, 1);
		// A new adapter is also required, since the count is already 10 before the reload.
		waitFor(() -> grid.getAdapter() != page1 && grid.getAdapter().getCount() == 10);
		assertEquals("澳洲全脂奶粉 1kg", ((Goods) grid.getAdapter().getItem(0)).getGoodsName());
	}

	@Test
	public void aPullTakenAwayHidesTheHeaderAndTheNextPullStillRefreshes() throws Exception {
		MainActivity activity = startHome();
		final GridView grid = (GridView) activity.findViewById(R.id.goods_gridview);
		View layout = activity.findViewById(R.id.refresh_view);
		final ListAdapter page1 = grid.getAdapter();
		// A pull is taken away: down at 20, moves to 40 and 320, then ACTION_CANCEL at 320, after
		// which the header must spring back to scroll 0.
		touch(layout, 50, MotionEvent.ACTION_CANCEL, 20, 40, 320, 320);
		assertEquals(0, layout.getScrollY());
		// A normal pull after the cancel must still reload, which shows as a new adapter.
		pull(layout, 20, 1);
		waitFor(() -> grid.getAdapter() != page1);
	}

	@Test
	public void aTapThatJittersAtTheTopStillOpensTheGoods() throws Exception {
		MainActivity activity = startHome();
		View cell = firstCell(activity);
		int x = cell.getLeft() + cell.getWidth() / 2;
		int y = cell.getTop() + cell.getHeight() / 2;
		// The finger moves only 2 pixels, far under the 16-pixel threshold named at pull, so the
		// stream must still count as a tap on the cell.
		touch(activity.findViewById(R.id.refresh_view), x, MotionEvent.ACTION_UP, y, y + 2, y + 2);
		// The looper is advanced one second so that posted or delayed tap handling runs before the
		// started activity is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void tappingABannerOpensThatGoodsDetails() throws Exception {
		MainActivity activity = startHome();
		ViewPager pager = (ViewPager) ((ImageCycleView) activity.findViewById(R.id.ad_view)).getChildAt(0);
		// Clicking pager child 1 must open the details of goods 201 from the server's banner data.
		pager.getChildAt(1).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("201", ((Goods) next.getSerializableExtra("goods")).getGoodsId());
	}

	@Test
	public void gridShowsWholesalePriceOnlyWhenLoggedIn() throws Exception {
		TextView guestPrice = (TextView) firstCell(startHome()).findViewById(R.id.tv_goods_xiaoshou_price);
		assertEquals(View.GONE, guestPrice.getVisibility());

		loginAsAlice();
		TextView price = (TextView) firstCell(startHome()).findViewById(R.id.tv_goods_xiaoshou_price);
		assertEquals(View.VISIBLE, price.getVisibility());
		// 折扣50:89 + (129 - 89) * 0.5
		assertEquals("批发价：￥109.0", price.getText().toString());
	}

	@Test
	public void goodsStillShowWhenNoVersionOrInitRowIsForAndroid() throws Exception {
		// Each startHome waits for ten goods, so the two calls are the assertions: a version or
		// init row meant for another client must not stop the goods from loading.
		restartServerWith("version", "client", "iOS");
		startHome();
		restartServerWith("init", "APPSYS", "IOS");
		startHome();
	}

	@Test
	public void aBadPriceInTheBannerOrAGoodsPageShowsTheFailure() throws Exception {
		// Cleared first, so that reaching six entries shows the screen's own load has run.
		Data.BankCardList.clear();
		MainActivity activity = startHome();
		waitFor(() -> Data.BankCardList.size() == 6);
		final GridView grid = (GridView) activity.findViewById(R.id.goods_gridview);
		// A goods item template, in which an empty sell_price gives a price that cannot be parsed.
		String item = "{\"sell_price\":\"%s\",\"market_price\":\"129.00\",\"imgs_json\":[],\"imgs_json_top\":[]}";
		String bad = String.format(item, "");
		// The next reply has one bad banner item and a goods page of one good item at 89.00 and
		// one bad one.
		replyWith("{\"data\":[{\"getMainFrmHotProduct\":[" + bad + "],\"getAllProudctList\":["
				+ String.format(item, "89.00") + "," + bad + "]}]}");

		// 点顶部LOGO:轮播图里的坏价格
		activity.findViewById(R.id.iv_refresh_top).performClick();
		waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()) && grid.getChildCount() == 0);

		// 下拉:第1页里的坏价格,只显示解析出的那件
		ShadowToast.reset();
		pull(activity.findViewById(R.id.refresh_view), 20, 1);
		// The parsed item still shows, so the grid ends with exactly one child.
		waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()) && grid.getChildCount() == 1);
	}

	/** 打开首页,等第1页商品显示出来 */
	static MainActivity startHome() throws Exception {
		// Waiting for child views as well means the grid has been laid out, which firstCell and
		// the tap test need.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.goods_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10 && grid.getChildCount() > 0);
		return activity;
	}

	private static View firstCell(MainActivity activity) {
		return ((GridView) activity.findViewById(R.id.goods_gridview)).getChildAt(0);
	}

	/** 按下、刚超过触摸阈值(16像素)的移动、超过100像素的大移动、抬起;direction 1 向下拉,-1 向上拉 */
	private static void pull(View layout, int y, int direction) {
		touch(layout, 50, MotionEvent.ACTION_UP, y, y + 20 * direction, y + 300 * direction, y + 300 * direction);
	}

	/** 在ys[0]按下,经中间各点移动,在最后一点以last结束 */
	private static void touch(View layout, int x, int last, int... ys) {
		// All events share one down time, and each comes 10 ms after the one before, so four
		// points span 30 ms.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The first point is always ACTION_DOWN, the last is the caller's action and any
			// between are ACTION_MOVE; with a single point only DOWN is sent.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? last : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, x, ys[i], 0);
			layout.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
