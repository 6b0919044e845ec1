/*
 * Checks that the shipping address screen, opened as alice through CeHuaActivityTest.open with one
 * expected row, shows the saved name, phone and full address. It also checks that the empty view
 * is hidden and that the ID number never reaches the log.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ShippingAddressActivityTest extends ShopTestCase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsUsersAddresses() throws Exception {
		loginAsAlice();
		ShippingAddressActivity a = CeHuaActivityTest.open(ShippingAddressActivity.class, null, 1);
		View row = ((ListView) a.findViewById(R.id.recent_listview)).getChildAt(0);
		assertEquals("王小丽", text(row, R.id.tv_shipping_people_name));
		assertEquals("13800138000", text(row, R.id.tv_shipping_people_phone));
		assertEquals("收货地址：上海市上海市黄浦区南京东路100号", text(row, R.id.tv_shipping_people_address));
		assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
		// Every message captured by ShadowLog is scanned for the ID number.
		assertFalse("证件号不写进日志", ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("310101199001011234")));
	}
}
