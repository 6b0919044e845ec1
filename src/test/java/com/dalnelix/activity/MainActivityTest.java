package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.view.ImageCycleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends ShopTestCase {

	@Test
	public void launcherShowsBannerAndGoodsFromServer() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage("com.dalnelix.ddbaopin");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.goods_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);

		ImageCycleView banner = (ImageCycleView) activity.findViewById(R.id.ad_view);
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(grid.getAdapter().getCount() > 0);
	}
}
