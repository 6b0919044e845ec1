package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DownLoadUpdateActivityTest extends ShopTestCase {

	@Test
	public void downloadsTheApkAndStartsItsInstall() throws Exception {
		Intent intent = new Intent().putExtra("updateUrl", System.getProperty("shop.server") + "/download/app.apk");
		final DownLoadUpdateActivity activity = Robolectric.buildActivity(DownLoadUpdateActivity.class, intent)
				.setup().get();
		waitFor(() -> activity.isFinishing());

		assertEquals("100%", ((TextView) activity.findViewById(R.id.dlupdate_jindu)).getText().toString());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getName().equals("JZXunBao.apk") && apk.length() > 0);
	}
}
