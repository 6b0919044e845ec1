/*
 * Lists the goods of an order on the confirmation screen, one row per Goods entry. Each row shows
 * the image, name, unit price, quantity and a line total that getView computes from price times
 * quantity. Views are cached per recycled row through a ViewHolder kept in the view's tag.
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
import com.dalnelix.entity.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderConfirmationAdapter extends BaseAdapter {
	private Context context;
	private List<Goods> list;
	public OrderConfirmationAdapter(Context context, List<Goods> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_confirmation_item, null);
			viewHolder.mOrderImage = (ImageView) convertView.findViewById(R.id.order_cfmation_item_image);
			viewHolder.mOrderName = (TextView) convertView.findViewById(R.id.order_cfmation_item_name);
			viewHolder.mOrderPrice = (TextView) convertView.findViewById(R.id.order_cfmation_item_price);
			viewHolder.mOrderNum = (TextView) convertView.findViewById(R.id.order_cfmation_item_num);
			viewHolder.mOrderCountPrice = (TextView) convertView.findViewById(R.id.order_cfmation_item_countprice);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Goods goods = list.get(position);
		// The shared ImageLoader loads the image asynchronously into the row's ImageView.
		ImageLoader.getInstance().displayImage(goods.getGoodsImageUrl(), viewHolder.mOrderImage);
		viewHolder.mOrderName.setText(goods.getGoodsName());
		//原有价格
		viewHolder.mOrderPrice.setText("￥" + goods.getGoodsPrice());
		viewHolder.mOrderNum.setText("x" + goods.getGoodsNum());
		// The price string and the quantity, turned into a string, are both parsed as doubles. For
		// example, price "12.5" and quantity 3 give 37.5, which is shown as "￥37.5". A null or
		// non-numeric price makes parseDouble throw out of getView.
		double countPrice = Double.parseDouble(goods.getGoodsPrice()) * Double.parseDouble(goods.getGoodsNum() + "");
		viewHolder.mOrderCountPrice.setText("￥" + countPrice);
		return convertView;
	}

	private class ViewHolder {
		ImageView mOrderImage;
		TextView mOrderName, mOrderPrice, mOrderNum, mOrderCountPrice;
	}
}
