/*
 * Checks that the recharge record screen, opened as alice, lists exactly one recharge and shows
 * its amount, time and label in the row's views.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RechanrgeRecordActivityTest extends ShopTestCase {

	@Test
	public void listsSeededRecharge() throws Exception {
		loginAsAlice();
		RechanrgeRecordActivity activity = Robolectric.buildActivity(RechanrgeRecordActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_my_rechanrge_record);
		// The wait is on the adapter being set, after which its count is read as the number of
		// records.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		// 充值记录把金额放在 cmsn_time、时间放在 cmsn_order_id（见 wiring.md 第 11 条）
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("300.00", ((TextView) row.findViewById(R.id.cmsn_time)).getText().toString());
		assertEquals("2024-04-01 10:00:00", ((TextView) row.findViewById(R.id.cmsn_order_id)).getText().toString());
		assertEquals("账户充值", ((TextView) row.findViewById(R.id.tv_add_cmsn)).getText().toString());
	}
}
