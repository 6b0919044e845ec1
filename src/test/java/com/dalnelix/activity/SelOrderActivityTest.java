/*
 * Runs the order search as alice through several outcomes. A match is shown as one list row. No
 * match swaps the list for the no-result view. A reply holding a null row hides the list and shows
 * the network-problem toast. replyWith is called just before the last search, which then reports
 * the failure.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SelOrderActivityTest extends ShopTestCase {

	@Test
	public void searchFindsOrdersByGoodsNameOrShowsNoResultOrAFailure() throws Exception {
		loginAsAlice();
		SelOrderActivity search = Robolectric.buildActivity(SelOrderActivity.class).setup().get();
		EditText query = (EditText) search.findViewById(R.id.et_order_name);
		final ListView list = (ListView) search.findViewById(R.id.order_list);
		final View noResult = search.findViewById(R.id.tv_dingdan_no);

		search.findViewById(R.id.tv_sel_goods).performClick();
		// An empty query is refused at once with a toast.
		assertEquals("订单信息不能为空", ShadowToast.getTextOfLatestToast());

		query.setText("奶粉");
		search.findViewById(R.id.tv_sel_goods).performClick();
		// A match makes the list visible with one row while the no-result view stays gone.
		waitFor(() -> list.getChildCount() == 1 && list.getVisibility() == View.VISIBLE);
		assertEquals("订单号：202405010001",
				((TextView) list.getChildAt(0).findViewById(R.id.dingdan_hao)).getText().toString());
		assertEquals(View.GONE, noResult.getVisibility());

		query.setText("牙刷");
		search.findViewById(R.id.tv_sel_goods).performClick();
		// No match shows the no-result view and hides the list.
		waitFor(() -> noResult.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);

		// a reply with a null row hides the list read so far and shows the network toast
		query.setText("奶粉");
		search.findViewById(R.id.tv_sel_goods).performClick();
		// This search first makes the list visible again, so the later GONE can only come from the
		// failed reply.
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		replyWith("{\"code\":\"200\",\"data\":[null]}");
		search.findViewById(R.id.tv_sel_goods).performClick();
		final String netProblem = search.getString(R.string.net_problem);
		waitFor(() -> netProblem.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list.getVisibility());
	}
}
