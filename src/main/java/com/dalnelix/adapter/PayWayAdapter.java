/*
 * Shows each payment-way string as one simple_list_item_1 row, with the string itself as the text.
 */
package com.dalnelix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 支付方式列表（对话框中）：每行一个支付方式，getItem 返回该字符串
 */
public class PayWayAdapter extends ArrayAdapter<String> {

	public PayWayAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
