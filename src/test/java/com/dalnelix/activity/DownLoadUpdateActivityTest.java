/*
 * Tests the update download screen, which takes its address from the updateUrl extra and finishes
 * when the download ends. A successful download shows 100%, saves a non-empty apk and starts an
 * install view intent for it. A file the server lacks, or an empty URL, ends with the
 * network-problem toast and no activity started.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DownLoadUpdateActivityTest extends ShopTestCase {

	@Test
	public void downloadsTheApkAndStartsItsInstall() throws Exception {
		Intent intent = new Intent().putExtra("updateUrl", System.getProperty("shop.server") + "/download/app.apk");
		final DownLoadUpdateActivity activity = Robolectric.buildActivity(DownLoadUpdateActivity.class, intent)
				.setup().get();
		// The screen finishes in both outcomes, so the checks after this decide whether it
		// succeeded.
		waitFor(() -> activity.isFinishing());

		assertEquals("100%", ((TextView) activity.findViewById(R.id.dlupdate_jindu)).getText().toString());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getName().equals("JZXunBao.apk") && apk.length() > 0);
	}

	@Test
	public void failedDownloadSaysSoAndCloses() throws Exception {
		// 服务器上没有的文件、空地址
		for (String url : new String[] { System.getProperty("shop.server") + "/download/none.apk", "" }) {
			final DownLoadUpdateActivity activity = Robolectric.buildActivity(DownLoadUpdateActivity.class,
					new Intent().putExtra("updateUrl", url)).setup().get();
			waitFor(() -> activity.isFinishing());
			assertEquals(activity.getString(R.string.net_problem), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}
}
