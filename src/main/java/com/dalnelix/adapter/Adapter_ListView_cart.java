/*
 * Binds a list of order rows to recycled row views through the HolderView cache. Each row is a
 * HashMap with keys such as order_name, order_num, order_price, order_no, order_createTime,
 * order_image and order_choice. A row's checkbox state lives in its map under order_choice, is
 * written back on every toggle, and is then reported with the row position to the listener set
 * through setOnCheckedChanged. That listener must be set before a user toggles a checkbox.
 */
package com.dalnelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.ddbaopin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 购物车订单列表适配器
 * 
 */
public class Adapter_ListView_cart extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty so that the two-argument constructor, which takes no data, still has a list.
	 * The three-argument constructor shares the caller's list instead, and this adapter then
	 * writes into its maps.
	 */
	private ArrayList<HashMap<String, Object>> arrayList=new ArrayList<>();
	private HolderView holderView;
	private onBtnClickListener btnClickListener;
	private onCheckedChanged listener;
	private boolean biaoji;

	public Adapter_ListView_cart(Context context,
			ArrayList<HashMap<String, Object>> arrayList,boolean biaoji) {
		super();
		this.context = context;
		this.arrayList = arrayList;
		this.biaoji=biaoji;
	}
	
	public Adapter_ListView_cart(Context context, boolean biaoji) {
		super();
		this.context = context;
		this.biaoji=biaoji;
	}

	@Override
	public int getCount() {
		// Returns 0 for an empty list and the size otherwise, so both branches give the same
		// count.
		return arrayList != null&&arrayList.size()==0 ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A single field reused by every call, reset here and then filled from the new or recycled
		// row.
		holderView = null;
		// 有显示的View就返回，没有就新创建
		if (convertView == null) {
			holderView = new HolderView();
			// 加载器布局
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_listview_cart, null);
			// ininview
			holderView.dingdan_hao = (TextView) convertView.findViewById(R.id.tv_dingdanhao);
			holderView.dingdan_time = (TextView) convertView.findViewById(R.id.tv_dingdantime);
			holderView.dingdan_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holderView.dingdan_img = (ImageView) convertView.findViewById(R.id.iv_adapter_list_pic);
			holderView.dingdan_num = (TextView) convertView.findViewById(R.id.tv_num);
			holderView.dingdan_price = (TextView) convertView.findViewById(R.id.tv_price);
			holderView.cb_choice = (CheckBox) convertView.findViewById(R.id.cb_choice);

			convertView.setTag(holderView);

		} else {

			// A recycled row carries the HolderView that was set as its tag when it was first
			// inflated.
			holderView = (HolderView) convertView.getTag();
		}
		// 处理数据
		if (arrayList.size() != 0) {
			// Each map value is turned into text by string concatenation, so a missing key shows
			// as "null".
			holderView.dingdan_name.setText(""+arrayList.get(position).get("order_name"));
			holderView.dingdan_num.setText("x"+arrayList.get(position).get("order_num"));
			holderView.dingdan_price.setText("锟斤拷"+arrayList.get(position).get("order_price"));
			holderView.dingdan_hao.setText("锟斤拷锟斤拷锟脚＄拷"+arrayList.get(position).get("order_no"));
			holderView.dingdan_time.setText(""+arrayList.get(position).get("order_createTime"));
			ImageLoader.getInstance().displayImage(""+arrayList.get(position).get("order_image"), holderView.dingdan_img);
			// A recycled row still holds the previous row's listener and check, so the listener is
			// dropped before the row's own checked state, kept in its map, is restored.
			holderView.cb_choice.setOnCheckedChangeListener(null);
			// Boolean.TRUE.equals treats a missing or non-Boolean order_choice as unchecked.
			holderView.cb_choice.setChecked(Boolean.TRUE.equals(arrayList.get(position).get("order_choice")));
			// The new listener captures this call's final position, so a toggle writes to the map
			// of the row currently shown.
			holderView.cb_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					arrayList.get(position).put("order_choice", isChecked);
					listener.getChoiceData(position, isChecked);
				}
			});

		}
		
		return convertView;
	}
	
	//checkbutton
	public void setOnCheckedChanged(onCheckedChanged listener){
		// Replaces any earlier listener, since only one is kept.
		this.listener = listener;
	}

	// 选中状态结果接口

	public interface onCheckedChanged {
		/**
		 * Receives the row position and its new checked state after the row's map has been
		 * updated.
		 */
		void getChoiceData(int position, boolean choice);
	}	
	
	// 按钮结果接口

	public interface onBtnClickListener {
		void onBtnClick(View v,int position);
	}

	// 外部setlistener
	public void onBtnClickListener(onBtnClickListener listener) {
		btnClickListener = listener;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	public class HolderView {
		private TextView dingdan_hao;
		private TextView dingdan_time;
		private TextView dingdan_name;
		private ImageView dingdan_img;
		private TextView dingdan_num;
		private TextView dingdan_price;
		private TextView dingdan_status;
		private CheckBox cb_choice;

	}
}
