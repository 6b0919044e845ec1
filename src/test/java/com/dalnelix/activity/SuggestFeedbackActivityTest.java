/*
 * Checks the feedback screen. The type spinner offers six named types in order, and a submission
 * with a chosen type closes the screen with a thank-you toast. Blank content is refused without
 * any dialog. The open helper builds the activity and fills in the content and contact fields
 * before each test acts.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.IdType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SuggestFeedbackActivityTest extends ShopTestCase {

	private static SuggestFeedbackActivity open(String content, String contact) {
		SuggestFeedbackActivity activity = Robolectric.buildActivity(SuggestFeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.suggest_content)).setText(content);
		((EditText) activity.findViewById(R.id.suggest_client)).setText(contact);
		return activity;
	}

	@Test
	public void submitsChosenTypeAndCloses() throws Exception {
		loginAsAlice();
		final SuggestFeedbackActivity activity = open("搜索结果能按价格排序吗", "13800138000");
		Spinner type = (Spinner) activity.findViewById(R.id.suggest_type);
		SpinnerAdapter adapter = type.getAdapter();
		String[] names = { "功能意见", "界面意见", "操作意见", "技术BUG", "您的新需求", "其他" };
		assertEquals(names.length, adapter.getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((IdType) adapter.getItem(i)).getIdTypeName());
		}
		// Index 3 is the 技术BUG type.
		type.setSelection(3);
		// Idling the main looper delivers the spinner's selection callback before the submit tap.
		ShadowLooper.idleMainLooper();

		activity.findViewById(R.id.feedback_submit).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals("谢谢您反馈~我们会及时处理", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blankContentIsRefused() throws Exception {
		loginAsAlice();
		// Content made only of spaces counts as blank and is refused like empty content.
		SuggestFeedbackActivity activity = open("   ", "13800138000");
		activity.findViewById(R.id.feedback_submit).performClick();
		assertEquals("请完善以上信息", ShadowToast.getTextOfLatestToast());
		// No dialog of any kind appears, so submission stopped at the check.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(activity.isFinishing());
	}
}
