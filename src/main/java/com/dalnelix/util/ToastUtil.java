/*
 * Shows short toasts through the application context, so a toast can outlive the activity passed
 * in. show and the String form of showToast behave the same.
 */
package com.dalnelix.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示工具
 */
public class ToastUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * resId is a string resource, resolved by Toast.makeText.
	 */
	public static void showToast(Context context, int resId) {
		Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}

	// 可在 finish() 之后调用，所以用应用的 Context
	public static void show(Context context, String text) {
		Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
