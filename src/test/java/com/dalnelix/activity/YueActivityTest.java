/*
 * Checks the month and year spinners: 12 months from 01 to 12 and 16 years from 15 to 30. It also
 * checks that choosing a month shows its two-digit text as a toast.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class YueActivityTest extends ShopTestCase {

	@Test
	public void offersMonthsAndYearsAndShowsChoice() {
		YueActivity activity = Robolectric.buildActivity(YueActivity.class).setup().get();
		Spinner month = (Spinner) activity.findViewById(R.id.spinner_yue);
		Spinner year = (Spinner) activity.findViewById(R.id.spinner_nian);
		assertEquals(12, month.getAdapter().getCount());
		assertEquals("01", month.getAdapter().getItem(0));
		assertEquals("12", month.getAdapter().getItem(11));
		assertEquals(16, year.getAdapter().getCount());
		assertEquals("15", year.getAdapter().getItem(0));
		assertEquals("30", year.getAdapter().getItem(15));

		month.setSelection(6);
		// The selection callback runs when the main looper is idled, and index 6 toasts "07".
		ShadowLooper.idleMainLooper();
		assertEquals("07", ShadowToast.getTextOfLatestToast());
	}
}
