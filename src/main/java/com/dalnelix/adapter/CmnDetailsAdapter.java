package com.dalnelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Users;
import com.dalnelix.util.StringUtil;

import java.util.List;

/**
 * Shows one record per row: a time, an order id and an amount. The amount format depends on a mode
 * string that is fixed at construction, so every row follows the same branch.
 */
public class CmnDetailsAdapter extends BaseAdapter{

	private Context context ;
	private List<Users> list ;
	private String mode;
	
	public CmnDetailsAdapter(Context context, List<Users> list, String mode) {
		super();
		this.context = context;
		this.list = list;
		this.mode = mode;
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
		// A new row is inflated only when there is none to reuse, and its three TextViews are kept
		// in the tag for later binds.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_leveldown_item, null);
			viewHolder.cmsn_time = (TextView) convertView.findViewById(R.id.cmsn_time);
			viewHolder.cmsn_order_id = (TextView) convertView.findViewById(R.id.cmsn_order_id);
			viewHolder.tv_add_cmsn = (TextView) convertView.findViewById(R.id.tv_add_cmsn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Users user = list.get(position);
		viewHolder.cmsn_time.setText(user.getCreated_time());
		viewHolder.cmsn_order_id.setText(user.getCmsn_order_id());
		// In mode "1" a sum of "12.5" shows as "+12.5" in red. In any other mode it shows as
		// "12.5", and a blank sum shows as "无".
		if("1".equals(mode)){
			viewHolder.tv_add_cmsn.setText("+" + user.getSumPrice());
			viewHolder.tv_add_cmsn.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			if(StringUtil.isBlank(user.getSumPrice()))
				viewHolder.tv_add_cmsn.setText("无");
			else viewHolder.tv_add_cmsn.setText(user.getSumPrice());
		}
		
		return convertView;
	}

	private class ViewHolder {
		TextView cmsn_time;
		TextView cmsn_order_id;
		TextView tv_add_cmsn;
	}
	
	
	
	
}
