/*
 * Drives the about screen in Robolectric against the shop server that ShopTestCase starts. The
 * first test checks the version label, and that tapping the code image copies its link and shows a
 * toast. The other tests cover the version check: the same version on both sides, a newer version
 * written into the server data with restartServerWith, and leaving the screen before the reply
 * arrives. acceptsTheUpdateOffer is static and package-visible, so other tests in the package can
 * call it.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AboutUsActivityTest extends ShopTestCase {

	@Test
	public void showsVersionAndTapOnTheCodeCopiesItsLink() {
		AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("For Android V1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
		activity.findViewById(R.id.iv_erweima).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://pre.im/androidxunbao", clipboard.getText().toString());
		assertEquals("成功复制二维码中的链接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionCheckSaysAlreadyLatest() throws Exception {
		AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		activity.findViewById(R.id.ll_version).performClick();
		// 服务器版本 1.0 与应用的 versionName 1.0 相同
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void versionCheckOffersANewerVersion() throws Exception {
		// Sets the server's version record to 1.1, which is above the app's 1.0, so the check has
		// to offer an update.
		restartServerWith("version", "version", "1.1");
		AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		activity.findViewById(R.id.ll_version).performClick();
		acceptsTheUpdateOffer(activity, "1.1");
	}

	@Test
	public void leavingBeforeTheReplyShowsNoOffer() throws Exception {
		restartServerWith("version", "version", "1.1");
		AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		activity.findViewById(R.id.ll_version).performClick();
		// Keeps the progress dialog that the click opened, so the final check can compare it by
		// identity after the screen is left.
		final Dialog progress = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.iv_back).performClick();
		// Once the progress dialog is gone, the reply has been handled. One more idle runs any
		// work it posted. If the latest dialog is still the progress one, no update question was
		// built after going back.
		waitFor(() -> !progress.isShowing());
		ShadowLooper.idleMainLooper();
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	/** Waits for the question naming the newer version, taps 更新 and checks that the download screen gets its URL. */
	static void acceptsTheUpdateOffer(Activity activity, String version) throws Exception {
		// ProgressDialog is itself an AlertDialog, so without this exclusion the check's own
		// progress dialog would end the wait before the question appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本(V" + version + ")，请问您需要更新吗？", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownLoadUpdateActivity.class.getName(), next.getComponent().getClassName());
		// The URL is compared against the shop.server property, so the test holds whatever address
		// the server runs on.
		assertEquals(System.getProperty("shop.server") + "/download/app.apk", next.getStringExtra("updateUrl"));
	}
}
