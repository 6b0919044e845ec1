/*
 * Renders OrderItem objects as order rows in a ListView and reuses row views through a tagged
 * ViewHolder. Each row shows the order number, creation time, image, name, price, quantity and
 * consignee, plus a status label. The label reads 待付款 only for status 10001 and 已付款 for any other
 * value, null included.
 */
package com.dalnelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.OrderItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 已付款订单列表：每行显示订单号、时间、图片、名称、价格、数量、收货人和状态
 */
public class YiFuKuangAdapter extends BaseAdapter {

	private Context context;
	private List<OrderItem> list;

	public YiFuKuangAdapter(Context context, List<OrderItem> list) {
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
		// The row id is simply the list position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row builds its holder and stores it as the tag, while a recycled row takes the
		// stored holder back, so the findViewById lookups run once per row view.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the root's layout width and height from the XML are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_all_order_item, null);
			viewHolder.dingdan_hao = (TextView) convertView.findViewById(R.id.dingdan_hao);         //订单号
			viewHolder.dingdan_time = (TextView) convertView.findViewById(R.id.dingdan_shijian);    //时间
			viewHolder.dingdan_name = (TextView) convertView.findViewById(R.id.tv_name);            //名字
			viewHolder.dingdan_price = (TextView) convertView.findViewById(R.id.tv_price);          //价钱
			viewHolder.dingdan_num = (TextView) convertView.findViewById(R.id.tv_num);              //数量
			viewHolder.shouhuoren_name = (TextView) convertView.findViewById(R.id.shouhuoren_name); //收货人
			viewHolder.dingdan_img = (ImageView) convertView.findViewById(R.id.iv_adapter_list_pic); //图片
			viewHolder.dingdan_status = (TextView) convertView.findViewById(R.id.dingdan_zhuangtai); //状态
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each call, because a recycled row still shows the previous
		// item's values.
		OrderItem orderItem = list.get(position);
		viewHolder.dingdan_hao.setText("订单号：" + orderItem.getOrderId());
		viewHolder.dingdan_time.setText(orderItem.getCreateTime());
		// Uses the ImageLoader singleton that ShopApplication initialises at start-up.
		ImageLoader.getInstance().displayImage(orderItem.getOrderImage(), viewHolder.dingdan_img);
		viewHolder.dingdan_name.setText(orderItem.getOrderName());
		// Price and quantity are shown as stored; for example, "12.50" and "2" become "￥12.50" and
		// "x2", and nothing is parsed or multiplied.
		viewHolder.dingdan_price.setText("￥" + orderItem.getOrderPrice());
		viewHolder.dingdan_num.setText("x" + orderItem.getOrderNum());
		viewHolder.shouhuoren_name.setText(orderItem.getConsignee_name());
		// 10001 是待付款，其余（10002~10004）都是已付款
		viewHolder.dingdan_status.setText("10001".equals(orderItem.getOrderStatus()) ? "待付款" : "已付款");
		return convertView;
	}

	private class ViewHolder {
		ImageView dingdan_img;
		TextView dingdan_hao, dingdan_time, dingdan_name, dingdan_price, dingdan_num, shouhuoren_name, dingdan_status;
	}
}
