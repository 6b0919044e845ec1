/*
 * Shows one Goods item's brand, name, unit, weight and prices in a static detail view. newInstance
 * stores the item as a Serializable argument, and onCreateView reads it back before initView fills
 * the text views. The fragment must therefore be created through newInstance so that the "goods"
 * argument exists. initEvent wires nothing, so the view has no interaction.
 */
package com.dalnelix.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Goods;

public class GoodsValuesFragment extends Fragment {
	
	private TextView tv_goods_brand;
	private TextView tv_goods_name;
	private TextView tv_goods_lingprice;
	private TextView tv_goods_weight;
	private TextView tv_goods_marketprice;
	private TextView tv_goods_unit;

	private View view;
	private Goods goods;
	private SharedPreferences preferences;
	private String user_name;

	public static Fragment newInstance(Goods goods) {
		GoodsValuesFragment fragment = new GoodsValuesFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("goods", goods);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_goodsvaules, null);
		Bundle bundle = getArguments();
		goods = (Goods) bundle.getSerializable("goods");

		initView();
		initEvent();
		return view;
	}

	private void initView() {
		tv_goods_brand = (TextView) view.findViewById(R.id.tv_goods_brand);
		tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
		tv_goods_lingprice = (TextView) view.findViewById(R.id.tv_goods_lingprice);
		tv_goods_weight = (TextView) view.findViewById(R.id.tv_goods_weight);
		tv_goods_unit = (TextView) view.findViewById(R.id.tv_goods_unit);
		tv_goods_marketprice = (TextView) view.findViewById(R.id.tv_goods_marketprice);
		tv_goods_brand.setText(goods.getGoodsPinPai());
		tv_goods_name.setText(goods.getGoodsName());
		tv_goods_unit.setText(goods.getGoodsunit());
		// Weight gets a gram suffix, e.g. 500 becomes "500g".
		tv_goods_weight.setText(goods.getGoodsWeight()+"g");
		preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		// The literal "username" is the default and marks that no name is stored: in that case the
		// retail price is hidden as "--", while the market price is still shown.
		user_name = preferences.getString("username", "username");
		if ("username".equals(user_name)) {
			tv_goods_lingprice.setText("--");
		} else {
			tv_goods_lingprice.setText("\uffe5"+goods.getGoodsPrice());
		}
		tv_goods_marketprice.setText("\uffe5"+goods.getGoodsMarketPrice());
	}

	private void initEvent() {
	}
}
