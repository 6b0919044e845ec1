/*
 * TextView made clickable in its constructor, so it gets click and pressed-state handling without
 * android:clickable in the layout.
 */
package com.dalnelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可点击的文字按钮(转账按钮),文字来自布局里的 android:text。
 */
public class RippleView extends TextView {

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
}
