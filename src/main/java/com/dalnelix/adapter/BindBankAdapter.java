/*
 * Shows BankCard objects in a plain one-line list, with each card's bank name as the row text.
 */
package com.dalnelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalnelix.entity.BankCard;

import java.util.List;

/**
 * 可绑定的银行列表：每行显示银行名称，getItem 返回 BankCard
 */
public class BindBankAdapter extends ArrayAdapter<BankCard> {

	public BindBankAdapter(Context context, List<BankCard> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses a simple_list_item_1 row, which is a TextView, and
		// fills it with toString(); the bank name then overwrites that text.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getBankName());
		return view;
	}
}
