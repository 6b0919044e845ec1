/*
 * Spinner adapter over IdType objects that shows getIdTypeName() both in the closed spinner and in
 * the open drop-down rows.
 */
package com.dalnelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalnelix.entity.IdType;

import java.util.List;

/**
 * 证件类型（或意见类型）下拉框：显示 getIdTypeName()，getItem 返回 IdType
 */
public class IdTypeAdapter extends ArrayAdapter<IdType> {

	public IdTypeAdapter(Context context, List<IdType> list) {
		super(context, android.R.layout.simple_spinner_item, list);
		// Both standard spinner layouts are TextViews, which the cast in named() relies on.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return named((TextView) super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return named((TextView) super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * Overwrites the toString() text the superclass put in the row with the item's type name.
	 */
	private TextView named(TextView view, int position) {
		view.setText(getItem(position).getIdTypeName());
		return view;
	}
}
