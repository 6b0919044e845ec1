package com.dalnelix.activity;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AboutUsActivityTest extends ShopTestCase {

	@Test
	public void versionCheckSaysAlreadyLatest() throws Exception {
		AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		activity.findViewById(R.id.ll_version).performClick();
		// 服务器版本 1.0 与应用的 versionName 1.0 相同
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}
}
