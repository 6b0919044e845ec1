package com.dalnelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnelix.entity.BankCard;

import java.util.List;

/**
 * 可绑定的银行列表：每行显示银行名称，getItem 返回 BankCard
 */
public class BindBankAdapter extends BaseAdapter {

	private Context context;
	private List<BankCard> list;

	public BindBankAdapter(Context context, List<BankCard> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
			viewHolder.tv_bank_name = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_bank_name.setText(list.get(position).getBankName());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_bank_name;
	}
}
