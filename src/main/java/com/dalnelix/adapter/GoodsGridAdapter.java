/*
 * Fills a product grid: each row shows the goods name, parameter text, image and a struck-through
 * market price, plus a wholesale price only when a stored login name is present. The login name is
 * read once from the "user" preferences in the constructor, so every row reflects the login state
 * at the moment the adapter was built. Child views are cached per recycled row through a
 * ViewHolder kept in the view's tag.
 */
package com.dalnelix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品适配器
 * 
 */
public class GoodsGridAdapter extends BaseAdapter {
	private Context context;
	private List<Goods> list = new ArrayList<Goods>();
	private SharedPreferences preferences;
	/**
	 * Holds the literal "username" when the preference key is absent, and getView treats that
	 * value as not logged in.
	 */
	private String user_name;

	public GoodsGridAdapter(Context context, List<Goods> list) {
		this.context = context;
		// The adapter keeps the caller's list by reference, so changes to that list appear after
		// notifyDataSetChanged.
		this.list = list;
		preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		user_name = preferences.getString("username", "username");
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
		// A null convertView means there is no recycled row, so the item is inflated and its
		// lookups are cached in a holder. Otherwise the holder stored earlier by setTag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_grid_item, null);
			viewHolder.goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			viewHolder.goods_parameter = (TextView) convertView.findViewById(R.id.tv_goods_parameter);
			viewHolder.goods_image = (ImageView) convertView.findViewById(R.id.iv_goods_image);
			viewHolder.tv_goods_shichang_price = (TextView) convertView.findViewById(R.id.tv_goods_shichang_price);
			viewHolder.tv_goods_xiaoshou_price = (TextView) convertView.findViewById(R.id.tv_goods_xiaoshou_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Goods goods = list.get(position);
		viewHolder.goods_name.setText(goods.getGoodsName());
		viewHolder.goods_parameter.setText(goods.getGoodsParameter());
		viewHolder.tv_goods_shichang_price.setText("市场价：￥" + goods.getGoodsMarketPrice());
		// setFlags replaces all paint flags with strike-through plus anti-alias rather than adding
		// to the existing ones.
		viewHolder.tv_goods_shichang_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);//中划线
		//未登陆显示
		if ("username".equals(user_name)) {
			viewHolder.tv_goods_xiaoshou_price.setVisibility(View.GONE);
		}else {
			// Both branches set visibility explicitly, so the result never depends on the state of
			// the recycled row.
			viewHolder.tv_goods_xiaoshou_price.setVisibility(View.VISIBLE);
			viewHolder.tv_goods_xiaoshou_price.setText("批发价：￥" + goods.getGoodsPrice());
		}
		// The shared ImageLoader singleton loads the image asynchronously into the holder's
		// ImageView.
		ImageLoader.getInstance().displayImage(goods.getGoodsImageUrl(), viewHolder.goods_image);
		return convertView;
	}
	
	class ViewHolder {
		private TextView goods_name;
		private TextView goods_parameter;
		private ImageView goods_image;
		private TextView tv_goods_shichang_price;
		private TextView tv_goods_xiaoshou_price;
	}

}
