/*
 * Spinner adapter over plain strings such as years or months, using the standard layouts for both
 * the closed view and the drop-down.
 */
package com.dalnelix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 年份/月份下拉框：显示字符串本身，getItem 返回 String
 */
public class Year_MonthAdapter extends ArrayAdapter<String> {

	public Year_MonthAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_spinner_item, list);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
