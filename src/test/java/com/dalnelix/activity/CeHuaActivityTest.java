/*
 * Tests the shipping-address list for the seeded user in two modes. In plain mode a swipe reveals
 * a delete button; in choose mode a tap returns the address. open is generic over the screen class
 * and waits until the adapter count and the number of laid-out rows both equal the expected count.
 * touch feeds single MotionEvents straight to a view to build up a swipe.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.ShippingAddress;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class CeHuaActivityTest extends ShopTestCase {

	@Before
	public void setUp() {
		loginAsAlice();
	}

	/** 打开地址列表，等到服务器的地址显示出来 */
	static <T extends Activity> T open(Class<T> screen, String chooseAddress, final int rows) throws Exception {
		// When chooseAddress is null the extra is not added at all, which opens the screen in
		// plain mode.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (chooseAddress != null) {
			intent.putExtra("choose_address", chooseAddress);
		}
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.recent_listview);
		// Both counts are checked because the adapter can hold the rows before the ListView has
		// laid them out as children.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows
				&& list.getChildCount() == rows);
		return a;
	}

	private static void touch(View target, int action, float x, float y) {
		// The down time and event time are both the current uptime, and the meta state is 0. The
		// event is recycled after dispatch because obtain takes it from a shared pool.
		MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		target.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void swipeOpensRowAndDeleteRemovesAddress() throws Exception {
		CeHuaActivity a = open(CeHuaActivity.class, null, 1);
		ListView list = (ListView) a.findViewById(R.id.recent_listview);
		View row = list.getChildAt(0), front = row.findViewById(R.id.front);
		assertEquals("王小丽", ((TextView) row.findViewById(R.id.tv_shipping_people_name)).getText().toString());
		front.performClick(); // 非选择模式：点一下什么也不做
		assertFalse(a.isFinishing());

		// 从右缘向左滑过一半宽度：front 移开，露出删除按钮
		float w = list.getWidth(), y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, w - 10, y);
		touch(list, MotionEvent.ACTION_MOVE, w * 0.3f, y);
		touch(list, MotionEvent.ACTION_MOVE, w * 0.2f, y);
		touch(list, MotionEvent.ACTION_UP, w * 0.2f, y);
		assertTrue(front.getWidth() > 0);
		// An open row has its front view moved left by its full width, to within half a pixel.
		assertEquals(-front.getWidth(), front.getTranslationX(), 0.5f);

		row.findViewById(R.id.recent_del_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
		// Loading again and expecting 0 rows shows the delete reached the server, not just the
		// adapter.
		open(CeHuaActivity.class, null, 0); // 重新载入：服务器上也没有了
	}

	@Test
	public void chooseModeTapReturnsAddress() throws Exception {
		CeHuaActivity a = open(CeHuaActivity.class, "true", 1);
		ListView list = (ListView) a.findViewById(R.id.recent_listview);
		list.getChildAt(0).findViewById(R.id.front).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ShippingAddress chosen = (ShippingAddress) shadowOf(a).getResultIntent().getSerializableExtra("STEP1RESULT3");
		assertEquals("1", chosen.getId());
		assertEquals("王小丽", chosen.getReceive_name());
		assertEquals("上海市上海市黄浦区南京东路100号", chosen.getReceive_address());
		// The log check runs after both the load and the choice, so no log line from either may
		// contain the ID number.
		assertFalse("证件号不写进日志", ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("310101199001011234")));
	}
}
