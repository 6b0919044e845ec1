/*
 * RecyclerView subclass that adds only the XML-inflation constructor and no behaviour of its own.
 */
package com.dalnelix.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 分类横向列表。
 */
public class MyRecyclerView extends RecyclerView {

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
