/*
 * Verifies that a tap on bt_zhifu_no finishes the payment screen at once, with no wait or dialog.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertTrue;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ZhiFuActivityTest extends ShopTestCase {

	@Test
	public void cancelClosesScreen() {
		ZhiFuActivity activity = Robolectric.buildActivity(ZhiFuActivity.class).setup().get();
		activity.findViewById(R.id.bt_zhifu_no).performClick();
		assertTrue(activity.isFinishing());
	}
}
